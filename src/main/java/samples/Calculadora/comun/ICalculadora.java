package samples.Calculadora.comun;

import lib.DefaultService;

/**
 * Interface del objeto de servicio de una calculadora.
 */
public interface ICalculadora extends DefaultService {

	/**
	 * Reestablecer el estado inicial de la calculadora
	 */
	void reset();

	/**
	 * Presenta un número como entrada. La calculadora puede lanzar la excepción
	 * ANP_Exception si detecta que se quiere insertar un número cuando ya se
	 * había insertado.
	 * 
	 * @param x Número insertado.
	 * 
	 * @throws ANP_Exception
	 */
	void numero(double x) throws ANP_Exception;

	/**
	 * Inserta un operador en la calculadora. La calculadora lanzara la
	 * excepción ANP_Exception si no se ha insertado el operando. La calculadora
	 * rechaza cualquier operador que no sea suma, resta, multiplicación o
	 * división.
	 * 
	 * @param op Operador a insertar.
	 * @throws ANP_Exception
	 * @throws OperadorNoValido
	 */
	void operador(char op) throws ANP_Exception, OperadorNoValido;

	/**
	 * Obtener el resultado del estado de la calculadora hasta el momento.
	 * 
	 * @return Resultado del estado de la calculadora.
	 */
	double resultado();
}
