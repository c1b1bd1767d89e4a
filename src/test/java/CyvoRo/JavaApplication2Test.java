/*
 * Runs JavaApplication2.main with no arguments and captures standard output only. It then checks
 * the sample ticket lines, that the output id logged on submission equals the one in the
 * completion event, and that the run ends with the finish message.
 */
package CyvoRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class JavaApplication2Test
{
    @Test
    public void printsTheSampleTicketWithTheShippedConfig() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try { JavaApplication2.main(new String[0]); } finally { System.setOut(stdout); }
        String printed = out.toString("UTF-8");

        for (String line : new String[] { "AGENCIA FERIA LIBRE", "    Sitio:  Entrada Principal", "    Hora:   10:04:49",
                "    Fecha:  2019-10-18", "    Placa:  ABCD1234", "119288100449", "   multa de $20." })
            assertTrue(line, printed.contains(line + "\n"));
        Matcher submitted = Pattern.compile("submited: .* output id = (\\d+)").matcher(printed);
        Matcher completed = Pattern.compile("OutputCompleteEvent received: .* output id = (\\d+)").matcher(printed);
        assertTrue(printed, submitted.find() && completed.find());
        // group(1) is only valid after a successful find, which the assertion above checks first.
        assertEquals(submitted.group(1), completed.group(1));
        assertTrue(printed, printed.endsWith("StarReceiptTest finished.\n"));
    }
}
