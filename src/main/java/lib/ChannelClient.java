package lib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/** <strong>[ PATRÓN PUBLISHER–SUBSCRIBER ]</strong><br>
 * En esta clase se implementa el canal de comunicación del productor (cliente).
 * <p>
 * La conexión es, normalmente, con un '<em>localhost</em>' y puerto '<em>15000</em>', de todas
 * formas, ambos pueden ser establecidos en el constructor. Se permiten 15 conexiones desde el
 * servidor.
 * @see CommClient
 * @see ChannelServer
 */
class ChannelClient {
     /** Socket de conexión con el servicio. */
     private Socket sock = null;
     /** Cliente asociado. En el intervalo [1, ...] */
     private int idClient;
     
     /** Constructor para la conexión con el servicio mediante los parámetros 'hostServer' y
      * 'serviceId'.
      * @param hostServer Servidor al que conectar.
      * @param serviceId Identificador del servicio al que conectar.
      * @throws IOException Si ocurre algún error durante la creación del canal en el servidor.
      * @throws ChannelException Si ocurre algún error durante la creación del canal entre el cliente
                                 y el servidor.
      */
     ChannelClient(String hostServer, int serviceId) throws IOException, ChannelException {
          // Opening the socket connects at once. The server answers each accepted connection with
          // one ProtocolMessages before anything else is exchanged.
          sock = new Socket(hostServer, serviceId);
          try {
               Object obj = inChannel();
               // Only an "OK!" reply admits the client, and its first argument is the client id
               // the server assigned. Any other reply, such as "NONE!" when the server is full,
               // closes the socket and fails construction.
               if(obj instanceof ProtocolMessages && ((ProtocolMessages) obj).getId().equals("OK!")) {
                    idClient = (int) ((ProtocolMessages) obj).getArgs()[0];
                    System.out.printf("\nCliente %d conectado al servicio.\n", idClient);
               } else {
                    sock.close();
                    sock = null;
                    throw new ChannelException("Error creando el canal");
               } // if
          } catch (ClassNotFoundException e) {
               // A reply that cannot be deserialized is treated as a refusal.
               sock.close();
               sock = null;
               throw new ChannelException("Error creando el canal");
          } catch (IOException e) {
               sock.close();
               throw e;
          } // try-catch
     } // ChannelClient
     
     /** <strong>[ COMUNICACIÓN ]</strong><br>
      * Método para recibir <em>mensajes</em> por el canal de comunicación del <strong>Cliente</strong>
      * desde el <strong>Servidor</strong>.
      * @throws ChannelException Si el socket no ha sido creado.
      * @throws IOException Si hay un error en la entrada/salida o el socket está cer-
      *         rado.
      * @throws ClassNotFoundException No ha podido leer un objeto del flujo de entrada.
      */
     Object inChannel() throws ChannelException, IOException, ClassNotFoundException {
          if(sock == null)  // for sanity check
               throw new ChannelException("inChannel client: socket no creado");
          // A new ObjectInputStream is built for every read because the server writes each message
          // through its own ObjectOutputStream, and each of those writes its own stream header.
          // Both sides must keep this one-stream-per-message pairing.
          ObjectInputStream buffer = new ObjectInputStream(sock.getInputStream());
          return buffer.readObject();
     } // inChannel

     /** <strong>[ COMUNICACIÓN ]</strong><br>
      * Método para enviar <em>mensajes</em> por el canal de comunicación del <strong>Cliente</strong>
      * hacia el <strong>Servidor</strong>.
      * @param obj El objeto a escribir (transmitir).
      * @throws ChannelException Si el socket no ha sido creado.
      * @throws IOException Si ocurre algún error de entrada/salida o si el socket está cerrado.
      */
     void outChannel(Object obj) throws ChannelException, IOException {
          if(sock == null)  // for sanity check
               throw new ChannelException("outChannel client: socket no creado");
          // One ObjectOutputStream per message, matching the one ObjectInputStream per message
          // that the server builds when reading.
          ObjectOutputStream buffer = new ObjectOutputStream(sock.getOutputStream());
          buffer.writeObject(obj);     
     } // outChannel
     
     /** <strong>[ MENSAJERO ]</strong><br>
      * Método para cerrar la conexión del <strong>Cliente</strong> con el <strong>Servicio</strong>.
      * Cierra el canal de comunicación
      * @throws IOException Si ocurre algún error al cerrar el socket.
      */
     void close() throws IOException {
          // Pausa de un segundo antes de cerrar el socket
          try {Thread.sleep(1000);} catch (InterruptedException e) { e.printStackTrace(); }
          // This runs after the one-second pause. An interruption during the pause is only
          // printed, and the close still happens.
          sock.close();
     } // close
     
     /** Método para obtener el <strong>Identificador del Cliente</strong>.
      * @return IdCliente
      * @throws ChannelException Si el socket no ha sido creado.
      */
     int IdSesion() throws ChannelException {
          if(sock == null)  // for sanity check
               throw new ChannelException("IdSesion client: socket no creado");
          return idClient;
     } // IdSesion
     
} // ChannelClient
