package samples.Saludador.comun;

import lib.DefaultService;

/**
 * <p>
 * Interfaz de saludador.
 *
 */
public interface ISaludador extends DefaultService {

	/**
	 * Devuelve el «saludo».
	 * 
	 * @return el saludo.
	 */
	public String saluda();

	/**
	 * Cambia el «saludo». Feature opcional.
	 * 
	 * @param saludo nuevo saludo.
	 */
	default void cambiaSaludo(String saludo) {
		// Implementations that cannot change the greeting inherit this and reject the call.
		throw new UnsupportedOperationException();
	}
}
