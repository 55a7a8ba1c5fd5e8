package samples.Calculadora.servidor;

import java.io.IOException;

import lib.ChannelException;
import lib.ProtocolMessages;

import optional.Trace;

/**
 * Lógica utilizada por cada hilo que se encarga de gestionar la comunicación
 * de un seguidor.
 */
public class HilosSrvCalc implements Runnable {

	private int idClient;
	private CalculadoraOOS oos;

	/**
	 * Constructor. Se fabrica el hilo del servidor que sirve al cliente de la
	 * nueva conexión.
	 * 
	 * @param idClient Identificador del cliente que sirve el hilo.
	 */
	public HilosSrvCalc(int idClient) {
		this.idClient = idClient;
		oos = null; // Más tarde
	}

	/**
	 * Este método se encarga de llevar la comunicación con un cliente y atender
	 * sus solicitudes.
	 */
	@Override
	public void run() {
		try {
			Trace.print(idClient, "-- Creando el objeto de servicio ... ");
			// Created inside run, so each client's service object is built on its own thread.
			oos = new CalculadoraOOS(idClient);
			Trace.println(idClient, "hecho.");
			// Serves requests until the channel reports that this client has closed.
			while (!SrvCalc.com.closed(idClient)) {
				try {
					ProtocolMessages request = SrvCalc.com.waitEvent(idClient);
					ProtocolMessages response = SrvCalc.com.processEvent(idClient, oos, request);
					// A null response means the event has no reply, so nothing is sent.
					if (response != null) {
						SrvCalc.com.sendReply(idClient, response);
					}
				} catch (ClassNotFoundException e) {
					// An unreadable message is reported, and the session continues with the next
					// one.
					System.err.printf("Recibido del cliente %d: %s\n", idClient, e.getMessage());
				}
			}
		} catch (IOException | ChannelException e) {
			System.err.printf("Error: %s\n", e.getMessage());
		} finally {
			// Runs however the loop ends.
			oos.close();
		}
	}
}
