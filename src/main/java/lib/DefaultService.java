package lib;

import optional.Trace;

/** <strong>[ DATOS ]</strong><br>
 * Interfaz por defecto para los servicios. Se presenta el método 'close' como operación por defecto.
 */
public interface DefaultService {
     /** Método invocado en el último evento para el cliente correspondiente. Permite la posibilidad de
      * descartar los objetos que ya no van a ser necesarios.
      */
     default public void close() {
          // The default only writes a trace. Implementations override it to drop state kept for
          // the client.
          Trace.println("\t\tSe ha cerrado el OOS.");
     } // close
     
} // DefaultService
