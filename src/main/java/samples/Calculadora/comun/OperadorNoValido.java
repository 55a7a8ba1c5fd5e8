package samples.Calculadora.comun;

/**
 * Excepción lanzada por la calculadora cuando se intenta trabajar con un
 * operador que no sea suma, resta, multiplicación o división.
 *
 */
public class OperadorNoValido extends Exception {
	private static final long serialVersionUID = -1281828737658572943L;

	public OperadorNoValido() {
	}

	/**
	 * The message names the rejected character. The client prints it after the class name.
	 */
	public OperadorNoValido(String str) {
		super(str);
	}
}
