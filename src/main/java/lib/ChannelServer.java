package lib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** <strong>[ PATRÓN PUBLISHER–SUBSCRIBER ]</strong><br>
 * En esta clase se implementa el canal de comunicación del productor (servidor).
 * <p>
 * La <strong>conexión con el servicio</strong> es, normalmente, con un '<em>localhost</em>' y puerto '<em>15000</em>'. De todas
 * formas, ambos pueden ser establecidos en el constructor. Se permiten como máximo 15 conexiones
 * desde el servidor.
 * @see CommServer
 * @see ChannelClient
 */
class ChannelServer {
     /** ServerSocket para la función de escucha. */
     private ServerSocket ss;
     /** Tabla de Clientes. Clave: idClient */
     private Map<Integer, Socket> msc = new ConcurrentHashMap<>();
     /** Último identificador asignado al cliente. En el intervalo [1, ...] */
     private int lastId = 0;
     /** Número total de conexiones en marcha. En el intervalo [0, MAX_CONNECTIONS]  */
     private AtomicInteger totalConn = new AtomicInteger();
     /** Número máximo de conexiones. */
     static final int MAX_CONNECTIONS = 15;

     /** Constructor para la conexión con el cliente mediante el parámetro 'idService'.
      * @param idService El puerto por el que va a estar a la espera de conexiones.
      * @throws IOException Si hay un error de conexión para esa IP y puerto.
      */
     ChannelServer(int idService) throws IOException {
          // Binding the port happens here, so a port already in use fails construction with an
          // IOException.
          ss = new ServerSocket(idService);
     } // ChannelServer

     /** <strong>[ MENSAJERO ]</strong><br>
      * Método para esperar (el <strong>Servidor</strong>) activamente que se conecte un <strong>Cliente</strong>.
      * <strong><em>Método bloqueante</em></strong> hasta que recibe una conexión. También comprueba si es posible
      * establecer una nueva conexión, ya que el número de <em>máx. conexiones</em> ha sido configurado.
      * @throws IOException Si hay un error de conexión para esa IP.
      * @throws ChannelException Si se supera el máx. de conexiones permitidas.
      */
     int waitForClient() throws IOException, ChannelException {
          // Blocks until a connection arrives. The connection is counted and given an id before
          // the limit is checked, so a refused client also uses up an id.
          Socket sc = ss.accept();
          totalConn.incrementAndGet(); ++lastId;
          msc.put(lastId, sc);

          // Example: with 15 connections open, the next accept raises totalConn to 16. That client
          // is sent "NONE!" and closed after a one-second pause, and closeChannel brings the count
          // back to 15. Its id is not handed out again, because lastId only grows.
          if(totalConn.get() > MAX_CONNECTIONS) {
               // El servidor ha superado el máximo de conexiones permitidas                         
               // Enviamos mensaje NONE
               try {
                    outChannel(lastId, new ProtocolMessages("NONE!"));
               } catch (IOException e) {
                    // closeChannel removes the entry and undoes the increment, so a failed send
                    // leaves the count as it was before the accept.
                    closeChannel(lastId);
                    throw e;
               } // try-catch
               // Pausa de un segundo antes de cerrar el socket
               try {Thread.sleep(1000);} catch (InterruptedException e) { e.printStackTrace(); }
               // Cerramos el socket
               closeChannel(lastId);
               // Lanzamos error               
               throw new ChannelException("waitForClient: No se admiten más conexiones");
          } else
               // El cliente puede conectarse al servidor.
               // Enviamos mensaje OK con su id de cliente
               try {
                    // The client learns its id only from this "OK!" message, where ChannelClient
                    // reads it as the first argument.
                    outChannel(lastId, new ProtocolMessages("OK!", lastId));
               } catch (IOException e) {
                    closeChannel(lastId);
                    throw e;
               } // try-catch
          return lastId;
     } // waitForClient

     /** <strong>[ COMUNICACIÓN ]</strong><br>
      * Método para recibir <em>mensajes</em> por el canal de comunicación del <strong>Servicio</strong>
      * desde el <strong>Cliente</strong>.
      * @param idClient Identificador de cliente.
      * @throws IOException Si hay un error de entrada/salida o el socket está cer-
      *         rado.
      * @throws ChannelException Si no se encuentra el socket del cliente.
      * @throws ClassNotFoundException No ha podido leer un objeto del flujo de entrada.
      */
     Object inChannel(int idClient) throws IOException, ChannelException, ClassNotFoundException {
          Socket s = msc.get(idClient);
          if(s == null)
               throw new ChannelException("inChannel server: socket del cliente" + idClient +" no encontrado");

          // One ObjectInputStream per message, matching the one ObjectOutputStream per message
          // that the client writes.
          ObjectInputStream buffer = new ObjectInputStream(s.getInputStream());
          return buffer.readObject();
     } // inChannel
     
     /** <strong>[ COMUNICACIÓN ]</strong><br>
      * Método para enviar <em>mensajes</em> por el canal de comunicación del <strong>Servicio</strong>
      * hacia el <strong>Cliente</strong>.
      * @param idClient Identificador de cliente.
      * @param obj El objeto a escribir (transmitir).
      * @throws IOException Si hay un error de entrada/salida o el socket está cer-
      *         rado.
      * @throws ChannelException Si no se encuentra el socket del cliente.
      */
     void outChannel(int idClient, Object obj) throws IOException, ChannelException {            
          Socket s = msc.get(idClient);          
          if(s == null)
               throw new ChannelException("outChannel server: socket del cliente" + idClient +" no encontrado");

          ObjectOutputStream buffer = new ObjectOutputStream(s.getOutputStream());
          buffer.writeObject(obj);
     } // outChannel

     /** <strong>[ MENSAJERO ]</strong><br>
      * Método para comprobar si el <strong>Cliente</strong> sigue conectado con el <strong>Servicio</strong>.
      * Con esta operación se comprueba si el canal de comunicación del <strong>Cliente</strong> ha sido cerrado.
      * @param idClient El identificador del cliente cuya contraparte va a ser comprobada.
      * @return Un <i>boolean</i> que indica si el canal del cliente está cerrado.
      */
     boolean closed(int idClient) {
          // A client counts as closed only once closeChannel has removed its socket from the
          // table. The socket's own state is not consulted.
          return msc.get(idClient) == null;
     }

     /** <strong>[ MENSAJERO ]</strong><br>
      * Método para cerrar la conexión con el <strong>Cliente</strong>.
      * @param idClient Identificador de cliente.
      * @throws IOException Si hay un error de entrada/salida o el socket está cer-
      *         rado.
      */
     void closeChannel(int idClient) throws IOException {
          // Removing the entry first makes closed(idClient) report true, and later reads and
          // writes no longer find the socket. The decrement balances the increment made in
          // waitForClient.
          Socket sc = msc.remove(idClient);
          sc.close();
          totalConn.decrementAndGet();
     } // closeChannel
     
     /** Método para obtener el <strong>Identificador del Servicio</strong>.
      * @return IdServicicio
      * @throws ChannelException Si el socket no ha sido creado.
      */
     int IdChannel() throws ChannelException {
          if(ss == null)
               throw new ChannelException();
          // Reports the port actually bound by the ServerSocket.
          return ss.getLocalPort();
     } // IdChannel
     
} // ChannelServer
