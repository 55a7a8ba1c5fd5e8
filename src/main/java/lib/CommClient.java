package lib;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Locale;

/** <strong>[ PATRÓN PUBLISHER–SUBSCRIBER ]</strong><br>
 * Este es la clase que se utiliza para <em>configurar</em> el componente 'Cliente' y hacer
 * uso de él durante la ejecución.
 * <P>
 * <b>Ejemplo:</b>
 * <ol>
 * <li>Crear el cliente con la forma: CommClient cc = new CommClient().</li>
 * <li>Registrar los eventos del menu de usuario que van a ser esperados, si es el caso.</li>
 * <li>Compilar.</li>
 * </ol>
 *
 * @see ProtocolMessages
 * @see CommServer
 */
public class CommClient {
     /** Canal de comunicaciones */
     private ChannelClient channel;

     /** <i>Host</i> por defecto. */
     static final String DEFAULT_HOST_NAME = "localhost";
     /** Puerto por defecto. */
     static final int DEFAULT_PORT = 15000;

     /** Constructor por defecto.
      * @throws UnknownHostException Si no puede determinar la identidad de la máquia local.
      * @throws IOException En caso de que algo inesperado ocurra cuando se intente
      *               conectar con el servidor.
      * @throws ChannelException Si ocurre algún error durante la creación del canal entre el cliente
                                 y el servidor.
      */
     public CommClient() throws UnknownHostException, IOException, ChannelException {
          this(DEFAULT_HOST_NAME, DEFAULT_PORT);
     } // CommClient

     /** Constructor con parámetros.
      * @param server Servidor al que conectar.
      * @param idService Identificador del servicio al que conectar.
      * @throws IOException En caso de que algo inesperado ocurra cuando se intente
      *               conectar con el servidor.
      * @throws ChannelException Si ocurre algún error durante la creación del canal entre el cliente
                                 y el servidor.
      */
     public CommClient(String server, int idService) throws IOException, ChannelException {
          // Construction is allowed only from the thread whose id is 1. Any other thread gets an
          // IOException before a connection is opened.
          if(Thread.currentThread().getId() != 1)
               throw new IOException("Invocación fuera del hilo principal");

          channel = new ChannelClient(server, idService);
          
          // Set after connecting. From here on, default-locale formatting in this JVM, such as
          // decimal separators in printf, follows English conventions.
          Locale.setDefault(new Locale("en"));
     } // CommClient

     /** Método para la desconexión del cliente con el servidor.
      * <p>
      * Para la desconexión se envía el evento de salida y se cierra el canal.
      * En el caso de una <strong><em>desconexión anómala</em></strong> la ejecución continúa.
      */
     public void disconnect() {
          // The message built with no arguments is the one this method sends as the disconnection
          // event. If the send fails, channel.close is skipped. Errors are printed and never
          // rethrown.
          ProtocolMessages msg = new ProtocolMessages();
          try {              
              sendEvent(msg);
              channel.close();
          } catch(IOException e) {e.printStackTrace();
          } catch(Exception e) {System.out.println("Desconexión brusca del cliente"); e.printStackTrace();}
     } // disconnect

     /** Método para procesar la respuesta de un evento.
      * @param msg Mensaje de respuesta a procesar.
      * @return El valor de la respuesta.
      * @throws IOException En caso de error en el NetworkStream.
      * @throws Exception Excepción lanzada por el evento, o si la respuesta no trae valor.
      */
     public Object processReply(ProtocolMessages msg) throws IOException, Exception {
          // "Exception!" rethrows the exception carried as the first argument, "OK!" returns its
          // first argument, and any other id is reported as an IOException.
          switch(msg.getId()) {
               case "Exception!":
                    throw (Exception) msg.getArgs()[0];
               case "OK!":
                    // An "OK!" without arguments becomes an exception rather than a null result.
                    if(msg.getArgs().length == 0) {
                         throw new Exception(msg.getId() +" sin respuesta");
                    } else {
                         return msg.getArgs()[0];                         
                    } // if-else
               default: throw new IOException("processReply: error interno");
          } // switch
     } // processReply

     /** <strong>[ MENSAJERO ]</strong><br>
      * Método para esperar <em>activamente</em> por un mensaje.
      * <strong><em>Método bloqueante</em></strong>.
      * @return El objeto recibido desde el servidor.
      * @throws ClassNotFoundException No ha podido leer un objeto del flujo de entrada.
      * @throws IOException En caso de error en el NetworkStream.
      * @throws ChannelException Si el socket no ha sido creado.
      * @throws UnknownOperation En caso de desconocimiento de la operación del mensaje recibido.
      */
     public ProtocolMessages waitReply() throws UnknownOperation,
                                                ClassNotFoundException, IOException, ChannelException {
          Object msg = channel.inChannel();
          // Any object other than a ProtocolMessages is logged and reported as
          // ClassNotFoundException, so callers only ever receive protocol messages.
          if (!(msg instanceof ProtocolMessages)) {
             MessageLog.instance().println("Error! The object is not of class ProtocolMessages");
             throw new ClassNotFoundException("waitReply: clase del objeto no encontrada");
          }//if          
          MessageLog.instance().input((ProtocolMessages)msg);
          return (ProtocolMessages)msg;
     } // waitReply

     /** <strong>[ MENSAJERO ]</strong><br>
      * Método para envíar un <em>evento</em> al servidor.
      * @param msg Mensajer que contiene el evento a enviar.
      * @throws IOException En caso de error en el NetworkStream.
      * @throws ChannelException Si el socket no ha sido creado.
      */
     public void sendEvent(ProtocolMessages msg) throws IOException, ChannelException {
          // Logged before sending, so a message whose send fails still appears in the log.
          MessageLog.instance().output(msg);
          channel.outChannel(msg);
     } // sendEvent
     
     /** Método para obtener la identificación del <strong>Cliente</strong>.
      * @return IdCliente
      * @throws ChannelException Si el socket no ha sido creado.
      */
     public int clientID() throws ChannelException {
          return channel.IdSesion();
     } // clientID

     /** Método para activar el MessageLog del cliente. */
     public void activateMessageLog() throws ChannelException {
          // Until this runs, MessageLog calls go to a no-op log. The file is named after the
          // client id, so client 3 writes Client_3.log. Later calls keep the first file.
          MessageLog.createSingleton(String.format("Client_%d.log", clientID()));
     } // activateMessageLog

} // CommClient
