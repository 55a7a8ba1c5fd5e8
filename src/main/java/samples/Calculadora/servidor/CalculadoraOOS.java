package samples.Calculadora.servidor;

import optional.Trace;

import samples.Calculadora.comun.ANP_Exception;
import samples.Calculadora.comun.ICalculadora;
import samples.Calculadora.comun.OperadorNoValido;

/**
 * Objeto de servicio una versión del kernel de una calculadora.
 */
public class CalculadoraOOS implements ICalculadora {
	/**
	 * Estado de la calculadora que indica qué se espera a continuación.
	 * Su valor es 0 si se puede introducir un número y 1 si se espera un
	 * operador.
	 */
	private int rep;
	/**
	 * Estado de la calculadora que contiene el resultado acumulado hasta el
	 * momento.
	 */
	private double valor;
	/**
	 * Estado de la calculadora que contiene el operador actual. Valores
	 * posibles: +(valor por defecto), -, * y /.
	 */
	private char op;

	private int idClient;

	/**
	 * Constructor
	 * 
	 * @param idClient Identificador del cliente al que sirve el objeto. Se
	 *            utiliza para el mecanismo de traza.
	 */
	public CalculadoraOOS(int idClient) {
		this.idClient = idClient;
		// Same state as after reset, so the first number is added to 0.
		rep = 0;
		valor = 0;
		op = '+';
		// Prints only if the trace was activated on the server.
		Trace.printf(idClient, "Estado inicial: (rep: %d, valor: %.3f, op: %c)\n", rep, valor, op);
	}

	@Override
	public void reset() {
		rep = 0;
		valor = 0;
		op = '+';
		Trace.printf(idClient, "reset(): (rep: %d, valor: %.3f, op: %c)\n", rep, valor, op);
	}

	/**
	 * Realiza las operaciones aritméticas correspondientes al operador.
	 * 
	 * @param op Operador
	 * @param x Primer operando.
	 * @param y Segundo operando
	 * @return Resultado de la operación x 'op' y.
	 */
	private double opera(char op, double x, double y) {
		switch (op) {
		case '+':
			return x + y;
		case '*':
			return x * y;
		case '-':
			return x - y;
		case '/':
			// Division by zero throws instead of producing infinity. valor and rep are left
			// unchanged, so the client can send another number.
			if (y == 0) {
				throw new java.lang.ArithmeticException("División por cero.");
			}
			return x / y;
		// operador rejects any other character, so this branch is only reached if op holds an
		// unchecked value.
		default:
			return x;
		}
	}

	@Override
	public void numero(double x) throws ANP_Exception {
		// Numbers and operators must alternate. rep 0 accepts a number, and rep 1 accepts an
		// operator.
		if (rep == 1) {
			Trace.printf(idClient, "numero(%.3f): ANP Exception\n", x);
			throw new ANP_Exception("Se esperaba un operador");
		}
		// Example: starting from 0 with '+', the number 5 gives 5. Then '*' followed by 3 gives
		// 15.
		valor = opera(op, valor, x);
		rep = 1;
		Trace.printf(idClient, "numero(%.3f): (rep: %d, valor: %.3f, op: %c)\n", x, rep, valor, op);
	}

	@Override
	public void operador(char op) throws ANP_Exception, OperadorNoValido {
		// The turn is checked before the character, so an invalid operator sent out of turn raises
		// ANP_Exception.
		if (rep == 0) {
			Trace.printf(idClient, "operador(%c): ANP Exception\n", op);
			throw new ANP_Exception("Se esperaba un operando");
		}
		if (op != '+' && op != '-' && op != '*' && op != '/') {
			Trace.printf(idClient, "operador(%c): Operador no válido\n", op);
			throw new OperadorNoValido(String.format("%c es un operador no válido", op));
		}
		this.op = op;
		rep = 0;
		Trace.printf(idClient, "operador(%c): (rep: %d, valor: %.3f, op: %c)\n", op, rep, valor, op);
	}

	@Override
	public double resultado() {
		Trace.printf(idClient, "resultado(): (rep: %d, valor: %.3f, op: %c)\n", rep, valor, op);
		// Can be called in any state. After an operator it returns the value before that pending
		// operation.
		return valor;
	}

}
