package samples.Saludador.servidor;

import samples.Saludador.comun.ISaludador;

/**
 * <p>
 * Servicio que devuelve un saludo y el numero de clientes conectados.
 * 
 */
public class SaludadorOOS implements ISaludador {

	// Numero de clientes saludados.
	private static int numClientes = 0;

	// Mutex
	private static Object mutex = new Object();

	// Saludo 
	private String saludo;

	/**
	 * Contructor del objeto
	 */
	public SaludadorOOS() {
		int numero;
		synchronized (mutex) { //incrementamos el contador de clientes en cada llamada al contructor
			// Increment and read under one lock so concurrent constructors each get a distinct
			// number, e.g. 1 and 2.
			numero = ++numClientes;
		}
		saludo = String.format("Número de clientes conectados: %d", numero);
	}

	/**
	 * Devuelve un saludo que contiene el numero de clientes conectados.
	 * 
	 * @return saludo que contiene el numero de clients conectados
	 */
	@Override
	public String saluda() {
		synchronized (mutex) { 
			// Rereads the shared counter, so later clients are included.
			saludo = String.format("Número de clientes conectados: %d", numClientes);
		}
		return saludo;
	}
}
