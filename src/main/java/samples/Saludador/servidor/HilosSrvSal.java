package samples.Saludador.servidor;

import java.io.IOException;

import lib.ChannelException;
import lib.CommServer;
import lib.ProtocolMessages;

import optional.Trace;

/**
 * Hilos que sirve peticiones concurrentes de los clientes.
 *
 */
public class HilosSrvSal implements Runnable {

	
	/**
	 * Identificado de cliente
	 */
	private int idClient;
	/**
	 * Objeto que gestiona la comunicación.
	 */
	private CommServer com;
	/**
	 * Objeto de servicio asociado a este cliente.
	 */
	private SaludadorOOS oos;

	/**
	 * Crea el hilo.
	 * 
	 * @param idClient Identificador de cliente.
	 * @param com	   Objeto de gestion de la comunicación.
	 */
	public HilosSrvSal(int idClient, CommServer com) {
		this.idClient = idClient;
		this.com = com;
		oos = null;
	}
	
	/**
	 * Ejecuta el bucle de atención al cliente.
	 */
	@Override
	public void run() {
		try {
			Trace.print(idClient,"-- Creando el objeto de servicio ... ");
			// Each client thread gets its own service object, and building it counts this client.
			oos = new SaludadorOOS();
			Trace.println(idClient,"hecho.");
			while (!com.closed(idClient)) {
				try {
					ProtocolMessages request = com.waitEvent(idClient);
					ProtocolMessages response = com.processEvent(idClient, oos, request);
					// Nothing is sent when processing yields no response.
					if (response != null) {
						com.sendReply(idClient, response);
					}
				} catch (ClassNotFoundException e) {
					// A message whose class cannot be loaded is reported and skipped, and the loop
					// keeps serving this client.
					System.err.printf("Recibido del cliente %d: %s\n", idClient, e.getMessage());
				}
			}
		} catch (IOException | ChannelException e) {
			System.err.printf("Error: %s\n",e.getMessage());
		} finally {
			// Runs on every exit, including after channel errors.
			oos.close();
		}	
	}
}
