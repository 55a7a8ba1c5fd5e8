/*
 * Feeds scripted input to a non-iterative Menu through a redirected System.in, captures
 * System.out, then checks the chosen object and counts prompts and rejection messages in the
 * output.
 */
package lib;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** Selección en un {@link Menu} no iterativo. */
class MenuTest {

     @Test
     void rechazaLaSeleccionNoValidaYDevuelveElObjetoElegido() {
          // The real streams are saved so the finally block restores them even if the menu throws.
          InputStream in = System.in;
          PrintStream out = System.out;
          ByteArrayOutputStream salida = new ByteArrayOutputStream();
          Character elegido;
          try {
               // La opción 0 está oculta y "x" no es un número: ambas se rechazan
               System.setIn(new ByteArrayInputStream("0\nx\n2\n".getBytes(UTF_8)));
               System.setOut(new PrintStream(salida, true, UTF_8));
               Menu m = new Menu("Operadores", "Opción ? ", false);
               m.add("Suma (+)", '+');
               m.add("Resta (-)", '-');
               elegido = m.getCharacter();
          } finally {
               System.setIn(in);
               System.setOut(out);
          } // try-finally
          String texto = salida.toString(UTF_8);
          assertEquals('-', elegido);
          // A split limit of -1 keeps trailing empty parts, so part count minus one equals
          // occurrences: three inputs, three prompts.
          assertEquals(3, texto.split("Opción \\?", -1).length - 1);
          // Only "0" and "x" are rejected; "2" picks the second entry, '-'.
          assertEquals(2, texto.split("Selección no válida", -1).length - 1);
          assertFalse(texto.contains("0. "));
     } // rechazaLaSeleccionNoValidaYDevuelveElObjetoElegido

} // MenuTest
