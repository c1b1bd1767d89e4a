/*
 * Drives CyvoRo_2.runTest with one fixed ticket and a different device argument per case, with
 * standard output and error captured into one string. Each case then checks which status, error
 * and event lines appear, and in what order. The nine arguments are the same in every call, so
 * only the device name changes what happens.
 */
package CyvoRo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class CyvoRo_2Test
{
    /** Runs the ticket for device against src/test/resources/printers.xml; answers stdout and stderr. */
    private static String print(String device) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The original streams are kept so that the finally block can restore them even when
        // runTest throws; otherwise later tests would keep writing into this buffer.
        PrintStream stdout = System.out, stderr = System.err;
        // Autoflush sends each println to the buffer at once, and sharing one stream for out and
        // err keeps their lines in the order they were written.
        PrintStream capture = new PrintStream(out, true, "UTF-8");
        System.setOut(capture);
        System.setErr(capture);
        try
        {
            new CyvoRo_2().runTest(new String[] { "PARQUEO NORTE", "08:15:00", "2024-03-01", "5550001",
                    device, "35", "XYZ987", "src/test/resources/printers.xml", "Puerta Norte" });
        }
        finally { System.setOut(stdout); System.setErr(stderr); }
        // Decodes with the same charset the capture stream encodes with.
        return out.toString("UTF-8");
    }

    @Test
    public void printsNoTicketWhenTheCoverIsOpenOrThePaperIsOut() throws Exception
    {
        String coverOpen = print("CoverOpen");
        assertTrue(coverOpen, coverOpen.contains("printer.getCoverOpen() == true"));
        // The header is the first argument, so its absence shows that no ticket text reached the
        // output.
        assertFalse(coverOpen, coverOpen.contains("PARQUEO NORTE"));
        assertTrue(coverOpen, coverOpen.endsWith("StarReceiptTest finished.\n"));

        String recEmpty = print("RecEmpty");
        assertTrue(recEmpty, recEmpty.contains("printer.getRecEmpty() == true"));
        assertFalse(recEmpty, recEmpty.contains("PARQUEO NORTE"));
    }

    @Test
    public void printsTheTicketWithoutBarcodesWithoutBarcodeSupport() throws Exception
    {
        String printed = print("NoBarCode");
        assertTrue(printed, printed.contains("    Placa:  XYZ987\n"));
        // Without barcode support, the test expects the fourth argument and the URL to be missing
        // while plain lines such as the plate still print.
        assertFalse(printed, printed.contains("5550001"));
        assertFalse(printed, printed.contains("http://www.parking.example"));
        assertTrue(printed, printed.contains("OutputCompleteEvent received"));
    }

    @Test
    public void retriesAfterThePaperRunsOut() throws Exception
    {
        String printed = print("PaperOut");
        int error = printed.indexOf("error code = 114 error code extended = 203");
        int status = printed.indexOf("StatusUpdateEvent : status id = ");
        int ticket = printed.indexOf("PARQUEO NORTE");
        // indexOf gives -1 for missing text, so a missing ticket makes both comparisons false and
        // fails too; for example, error 10, status 50 and ticket 200 pass.
        assertTrue(printed, error >= 0 && status >= 0 && error < ticket && status < ticket);
        // Completion must be reported only after the retried ticket text was written.
        assertTrue(printed, printed.indexOf("OutputCompleteEvent received") > ticket);
    }

    @Test
    public void reportsAnUnknownDeviceAndStillFinishes() throws Exception
    {
        String printed = print("Missing");
        // The unknown name is expected to show up as printed exception text rather than escape
        // runTest, which would fail the test with an error.
        assertTrue(printed, printed.contains("jpos.JposException"));
        assertTrue(printed, printed.endsWith("StarReceiptTest finished.\n"));
    }
}
