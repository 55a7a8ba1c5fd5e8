package samples.Calculadora.comun;

/**
 * Excepción lanzada por la calculadora cuando detecta que el evento numero o
 * operador es invocado con algún procedimiento inadecuado.
 *
 */
public class ANP_Exception extends Exception {

	private static final long serialVersionUID = -5887103946435306026L;

	/**
	 * Thrown when a number or operator arrives out of turn.
	 */
	public ANP_Exception() {
	}

	public ANP_Exception(String str) {
		super(str);
	}
}
