package lib;

/** <strong>[ MENSAJERO ]</strong><br>
 * Clase para la gestionar cualquier error lanzado en relación con el canal de
 * comunicaciones. 
 * @see ChannelClient
 * @see ChannelServer
 */
public class ChannelException extends Exception {
     /** Identificador de versión para la serialización. */
     private static final long serialVersionUID = -7681028434398867916L;
    
     /** Constructor por defecto */
     public ChannelException() { }
     /** Constructor con texto de resumen.
      * @param msg Resumen del error.
      */
     public ChannelException(String msg) { super(msg);}
} // ChannelException
