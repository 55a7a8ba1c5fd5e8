package lib;

/**
 * Excepción lanzada por el servidor para indicar que el evento recibido del
 * cliente no es gestionado por el servicio.
 */
public class UnknownOperation extends Exception {

	/**
	 * The stored UID must equal this value, or the exception cannot be deserialized.
	 */
	private static final long serialVersionUID = -367186995435348962L;

	/**
	 * Constructor por defecto de la excepción.
	 */
	public UnknownOperation() {
	}

	/**
	 * Constructor de la excepción con un mensaje informativo.
	 * 
	 * @param str
	 *            Mensaje.
	 */
	public UnknownOperation(String str) {
		super(str);
	}
}
