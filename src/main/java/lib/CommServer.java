package lib;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import optional.Trace;

/** <strong>[ PATRÓN PUBLISHER–SUBSCRIBER ]</strong><br>
 * Este es la clase que se utiliza para <em>configurar</em> el componente 'Servicio' y hacer
 * uso de él durante la ejecución.
 * <P>
 * <b>Ejemplo:</b>
 * <ol>
 * <li>Registrar los eventos de todos los clientes, independientes, que van a ser utilizados.</li>
 * <li>Establecer los oyentes para cuando ocurra cualquiera de los eventos enviados por los clientes.</li>
 * <li>Llamar al método de espera por eventos de los clientes para el registro en el terminal de la
       información relativa a la comunicación con los clientes y el código de la respuesta.</li>
 * </ol>
 *
 * @see ProtocolMessages
 * @see CommClient
 */
public class CommServer {
     /** Listado de parejas [Mensajes, Evento] */
     private Map<String, AbstractMap.SimpleImmutableEntry<?, Boolean>> ml;
     /** Canal de comunicaciones */
     private ChannelServer channel;
     /** Información relativa a los clientes */
     private MessageLogService log;
     /** Puerto por defecto (en el rango de usuarios) */
     static final int DEFAULT_ID_SERVICE = 15000;

     /** Constructor por defecto.
      * @throws IOException Si hay un error de conexión para esa IP y puerto.
      */
     public CommServer() throws IOException {
          this(DEFAULT_ID_SERVICE);
     } // CommServer

     /** Constructor con parámetros.
      * @param idService El puerto por el que va a estar a la espera de conexiones.
      * @throws IOException Si hay un error de conexión para esa IP y puerto.
      */
     public CommServer(int idService) throws IOException {
          // Construction is allowed only from the thread whose id is 1. Any other thread gets an
          // IOException before the port is bound.
          if(Thread.currentThread().getId() != 1)
               throw new IOException("Invocación fuera del hilo principal");

          // The log stays null until activateMessageLog runs, so every use of log in this class
          // checks for null first.
          log = null;
          channel =  new ChannelServer(idService);
          ml = new HashMap<>();          

          // Set after binding. From here on, default-locale formatting in this JVM follows English
          // conventions.
          Locale.setDefault(new Locale("en"));
     } // CommServer

     /** <strong>[ MENSAJERO ]</strong><br>
      * Método para registrar un evento como función, que <u>SÍ envía respuesta</u> al cliente.
      * <p>
      * La respuesta al evento tendría el código:
      * <br>'<i>OK!</i>' + <i>valor retornado por la función</i>.
      * @param idMessage el identificador asociado al evento
      * @param f la función que procesa el evento
      * @see CommServer#addAction(String, AccionAnonima)
      */
     public void addFunction(String idMessage, FuncionAnonima f) {
          // Functions are stored with the flag false, so they always produce a reply. Registering
          // an id that is already present replaces the previous handler.
          ml.put(idMessage, new AbstractMap.SimpleImmutableEntry<Object, Boolean>(f, false));
          Trace.printf("Registrada la operación %s", idMessage);
          Trace.println(" (evento con respuesta)");
     } // addFunction

     /** <strong>[ MENSAJERO ]</strong><br>
      * Método para registrar un evento como acción con respuesta.
      * <p>
      * Sinónimo de 'addAction(idMessage, f, false)'
      * @see CommServer#addAction(String, AccionAnonima, boolean)
      */
     public void addAction(String idMessage, AccionAnonima f) {
          addAction(idMessage, f, false);
     } // addAction

     /** <strong>[ MENSAJERO ]</strong><br>
      * Método para registrar un evento como acción, diferenciando el envío o no
      *  de la respuesta.
      * <p>
      * Si <i>oneway</i> es 'false' el envío de la respuesta tendría el código:
      * <br>'<i>OK!</i>' + <b>'null'</b>.
      * <p>
      * Si <i>oneway</i> es 'true' <u>NO se envía la respuesta OK </u> al cliente.
      * @param idMessage el identificador asociado al evento
      * @param f la acción que procesa el evento
      * @param oneway indica si es una invocación con o sin respuesta.
      * @see CommServer#addFunction(String, FuncionAnonima)
      */
     public void addAction(String idMessage, AccionAnonima f, boolean oneway) {
          // The Boolean stored with the handler is the oneway flag that processEvent reads.
          ml.put(idMessage, new AbstractMap.SimpleImmutableEntry<Object, Boolean>(f, oneway));
          Trace.printf("Registrada la operación %s", idMessage);
          if(oneway)
               Trace.println(" ('oneway': no se espera respuesta)");
          else
               Trace.println(" (evento con respuesta)");
     } // addAction

     /** <strong>[ MENSAJERO ]</strong><br>
      * Método de espera (para el <strong>Servicio</strong>) activamente por un <strong>evento</strong>.
      * <strong><em>Método bloqueante</em></strong>.
      * @param idClient Identificador de cliente.
      * @return El objeto recibido desde el cliente.
      * @throws IOException En caso de error en el NetworkStream.
      * @throws ChannelException Si no se encuentra el socket del cliente.
      * @throws ClassNotFoundException No ha podido leer un objeto del flujo de entrada.
      * @see MessageLogService#input(int, ProtocolMessages)
      */
     public ProtocolMessages waitEvent(int idClient) throws ClassNotFoundException, IOException, ChannelException {
          // Any object other than a ProtocolMessages becomes a ClassNotFoundException. It is
          // written to the log only when the log is active.
          Object msg = channel.inChannel(idClient);
          if (!(msg instanceof ProtocolMessages)) {
             if (log != null)
                log.println(idClient, "Error! The object is not of class ProtocolMessages");
             throw new ClassNotFoundException("waitEvent: Clase del objeto no encontrada");
          }//if
          if (log != null)
               log.input(idClient, (ProtocolMessages)msg);
          return (ProtocolMessages)msg;
     } // waitEvent

     /** Método para ejecutar la acción de un evento previamente registrado.
      * <p>
      * Si el evento '<i>EXIT!</i>' procesa la desconexión del cliente.
      * @param idClient Identificador de cliente.
      * @param obj El objeto sobre el que se va a ejecutar el evento.
      * @param msg El mensaje 'evento' a ejecutar.
      * @return El mensaje de respuesta o 'null' en caso de 'oneway'.<br>
      *         Si se ha producido una excepción retornaría el mensaje 'Exception!' con la excepción.
      * @see CommServer#addAction(String, AccionAnonima)
      * @see CommServer#addFunction(String, FuncionAnonima)
      */
     public ProtocolMessages processEvent(int idClient, Object obj, ProtocolMessages msg) throws IOException {
          Trace.printf(idClient, "-- Procesando el evento recibido: %s\n", msg);
          // Si es un mensaje de desconexión
          if(msg.getId().equals(ProtocolMessages.ID_FOR_EXIT)) {             
             // The exit message is handled before the lookup, so a handler registered under
             // ID_FOR_EXIT is never called. The channel is closed here and null is returned, so
             // the caller must not send a reply for it.
             channel.closeChannel(idClient);
             if (log != null)
                log.removeClient(idClient);
             Trace.printf(idClient, "\t\tEl cliente %d se ha desconectado.\n", idClient);
             return null;             
          }//if
          // Obtenemos la eventualidad a procesar
          AbstractMap.SimpleImmutableEntry<?, Boolean> pair = ml.get(msg.getId());
          // An unregistered id does not throw. The client instead receives an "Exception!" reply
          // carrying an UnknownOperation.
          if(pair == null) {
               Trace.println(idClient, "\t\tOperación desconocida.");
               return new ProtocolMessages("Exception!", new UnknownOperation());
          } // if
          
          // Entries come only from addFunction and addAction, so any handler that is not a
          // FuncionAnonima is an AccionAnonima.
          Object o = pair.getKey();
          // Stays null for a oneway action. A null result means no reply is to be sent.
          ProtocolMessages msgResult = null;
          try {
               // Es una función
               if(o instanceof FuncionAnonima) {
                    Object result = ((FuncionAnonima) o).procesa(obj, msg.getArgs());
                    msgResult = new ProtocolMessages("OK!", result);
               } else {
                    // Es una acción        
                    ((AccionAnonima) o).procesa(obj, msg.getArgs());
                    // Hay respuesta
                    if(!pair.getValue()) {
                       // A non-oneway action still answers "OK!", carrying a null value as its
                       // argument.
                       Object[] result = {null};
                       msgResult = new ProtocolMessages("OK!", result);
                    } // if
               } // if-else
          } catch(Exception e) {             
               // Any exception thrown by a handler, checked or not, is turned into an "Exception!"
               // reply instead of propagating to the caller.
               msgResult = new ProtocolMessages("Exception!", e);
          } // try-catch          
          return msgResult;
     } // processEvent     

     /** <strong>[ MENSAJERO ]</strong><br>
      * Método para el envío de la respuesta al evento, si es el caso.
      * <p>
      * El registro de las operaciones y de las excepciones se gestiona desde el propio método.
      * @param idClient Identificador de cliente.
      * @param msg Mensaje respuesta a enviar al cliente.
      * @throws IOException En caso de error en el NetworkStream.
      * @throws ChannelException Si no se encuentra el socket del cliente.
      */
     public void sendReply(int idClient, ProtocolMessages msg) throws IOException, ChannelException {
          // Logged before sending, so a reply whose send fails still appears in the log.
          if (log != null)
             log.output(idClient, msg);
          channel.outChannel(idClient, msg);
     }//sendReply

     /** <strong>[ MENSAJERO ]</strong><br>
      * Método para esperar activamente a que un <strong>Cliente</strong> se conecte al <strong>Servicio</strong>.
      * <strong><em>Método bloqueante</em></strong> hasta la recepción de la conexión.
      * <p>
      * El número de conexiones suele estar limitado.
      * @return el Identificador del cliente que se conecta al servicio.
      * @throws IOException En caso de error en el NetworkStream.
      * @throws ChannelException Si ha sido superado el <i>max. de conexiones</i> permitidas.
      * @see ChannelServer#MAX_CONNECTIONS   
      */
     public int waitForClient() throws IOException, ChannelException {
          Trace.println("-- Esperando por un cliente ... ");
          // When the limit is exceeded, the ChannelException arrives after the connection has
          // already been refused and closed.
          int idClient = channel.waitForClient();
          Trace.println(String.format("-- Conectado el cliente %d.", idClient));
          return idClient;
     } // waitForClient

     /** <strong>[ MENSAJERO ]</strong><br>
      * Método para comprobar si el <strong>Servicio</strong> sigue conectado con el <strong>Cliente</strong>.
      * Con esta operación se comprueba si el canal de comunicación con el <strong>Cliente</strong> ha sido cerrado.
      * @param idClient El identificador del cliente cuya contraparte va a ser comprobada.
      * @return Un <i>boolean</i> que indica si el canal del cliente está cerrado.
      * @throws IOException En caso de error en el comprobación.
      */
     public boolean closed(int idClient) throws IOException {
          // Only reports whether closeChannel has run for that id.
          return channel.closed(idClient);
     } // closed

     /** Método para obtener el <strong>Identificador del Servicio</strong> activo.
      * @return IdServicicio
      * @throws ChannelException Si el socket no ha sido creado.
      */
     public int IdComm() throws ChannelException {
          return channel.IdChannel();
     }

     /** Método para activar el MessageLog del servicio. */
     public void activateMessageLog() throws ChannelException {
          // Only the first call creates the log. On the default port the file is
          // Servicio_15000.log.
          if(log == null)
             log = new MessageLogService(String.format("Servicio_%d.log", IdComm()));
     } // activateMessageLog

} // CommServer
