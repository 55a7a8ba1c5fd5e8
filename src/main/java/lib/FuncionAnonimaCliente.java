package lib;

import java.io.IOException;

/** <strong>[ MENÚ ]</strong><br>
 * Interfaz para los uso para menú de opciones. El comportamiento procedimental indica el código que va ser
 *  ejecutado tras la selección en el menú.
 * @see Menu
 */
@FunctionalInterface
public interface FuncionAnonimaCliente {
     /** Ordena el procedimiento asociada a la opción del menú de opciones.
      * @throws IOException En caso de error en el NetworkStream.
      * @throws ChannelException En caso de error atrapado por le conexión del canal.
      */  
     public void lanzar() throws IOException, ChannelException;   
     
} // FuncionAnonimaCliente
