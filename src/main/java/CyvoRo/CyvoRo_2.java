/*
 * Prints a parking entry ticket on a JavaPOS receipt printer from nine positional strings and logs
 * the printer's events to standard output. runTest points the JavaPOS config loader at a populator
 * file, then opens, claims and enables the named device. Unless the cover is open or the receipt
 * paper is empty, it buffers every print call in one transaction and submits it asynchronously.
 * The same object is registered as all three listeners, so its callbacks run as that output
 * completes or fails, and the finally block waits for idle before closing.
 */
package CyvoRo;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

public class CyvoRo_2 implements OutputCompleteListener, StatusUpdateListener, ErrorListener
{
    public void outputCompleteOccurred(OutputCompleteEvent outputCompleteEvent)
    {
        System.out.println("OutputCompleteEvent received: time = " + System.currentTimeMillis() + " output id = " + outputCompleteEvent.getOutputID());
    }

    public void statusUpdateOccurred(StatusUpdateEvent statusUpdateEvent)
    {
        System.out.println("StatusUpdateEvent : status id = " + statusUpdateEvent.getStatus());
    }

    /**
     * Sleeps one second, then answers with retry so the service retries the failed output instead
     * of clearing it; if the error occurs again, this handler runs again with another pause.
     */
    public void errorOccurred(ErrorEvent errorEvent)
    {
        System.out.println("ErrorEvent received: time = " + System.currentTimeMillis() + " error code = " + errorEvent.getErrorCode() + " error code extended = " + errorEvent.getErrorCodeExtended());
        try { Thread.sleep(1000); } catch(Exception e) {}
        errorEvent.setErrorResponse(JposConst.JPOS_ER_RETRY);
    }

    public void runTest(String[] argv){
        // Set before open so that the lookup of the device name argv[4] reads the entries in this
        // file; argv[7] is that file's path.
        System.setProperty("jpos.config.populatorFile", argv[7]);
        String ESC = "\u001b";
        String LF = "\n";
        
        
        // Instantiate POSPrinter
        POSPrinter posPrinter = new POSPrinter();
        
        // A JposException from open, claim or any print call skips the rest of this block, but the
        // finally block still closes the device if open succeeded.
        try
        {            
            // Add listeners
            posPrinter.addOutputCompleteListener(this);
            posPrinter.addStatusUpdateListener(this);
            posPrinter.addErrorListener(this);

            // Open connection
            System.out.println(argv[4]);
            posPrinter.open(argv[4]);        // Device name (defined in JavaPOS config file)
            
            // Claim printer device
            posPrinter.claim(1);

            // Enable the device
            posPrinter.setDeviceEnabled(true);
           
            // Print calls now queue and return at once; completion is reported through
            // outputCompleteOccurred and failures through errorOccurred.
            posPrinter.setAsyncMode(true);   // Set asynchronous mode

            posPrinter.setMapMode(POSPrinterConst.PTR_MM_METRIC); // Coordinate system resolution: 0.01 mm
            
            // When the cover is open or the paper is out, nothing is printed and only a message is
            // logged; the device is still closed in finally.
            if (posPrinter.getCoverOpen())
            {
                System.out.println("printer.getCoverOpen() == true");
            }
            else if (posPrinter.getRecEmpty())
            {
                System.out.println("printer.getRecEmpty() == true");
            }

            else {
                // Starts transaction mode: the print calls that follow are buffered and only sent
                // when transactionPrint is called again with PTR_TP_NORMAL.
                posPrinter.transactionPrint(POSPrinterConst.PTR_S_RECEIPT, POSPrinterConst.PTR_TP_TRANSACTION);

                // Print large txt
                posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, 
                        ESC + "|cA" +ESC+"|4C"+
                        ESC + "|bC" + 
                        argv[0] + LF);

                // UnifiedPOS escape sequences: |cA centers the line and |2C doubles its width; the
                // header above also used |4C for double width and height and |bC for bold.
                posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, 
                        ESC + "|cA" +ESC+"|2C"+
                        "Ticket de Ingreso" + LF+LF);

                // Each label is padded with spaces so the values line up in one column.
                posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT,  
                        "    Sitio:  " + argv[8] + LF);


                posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                                        "    Hora:   " + argv[1] + LF);

                posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, 
                        "    Fecha:  " + argv[2] + LF);
                posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, 
                        "    Placa:  " + argv[6] + LF);
                posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, LF+LF);
                

                // The barcode is printed only when the receipt station reports barcode support;
                // otherwise the ticket goes straight on to the text below.
                if (posPrinter.getCapRecBarCode()) {
                    // Under the metric map mode, height 1000 and width 6000 mean 10 mm and 60 mm;
                    // argv[3] is encoded as Code 39 with its text printed below.
                    posPrinter.printBarCode(POSPrinterConst.PTR_S_RECEIPT,
                            argv[3],
                            POSPrinterConst.PTR_BCS_Code39,
                            1000,
                            6000,
                            POSPrinterConst.PTR_BC_CENTER,
                            POSPrinterConst.PTR_BC_TEXT_BELOW);
                    posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT,LF);
                }
                        
                posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, 
                        LF + "   Entregue este comprobante para salir.\n");
                posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                        "   Parqueo tarifado para estudiantes y docentes.\n");
                posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                        "   Tarfia 1$ Diario.\n");
                posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                        "   La pérdida de este comprobante, generará una\n");
                posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT,
                        "   multa de $"+ argv[5]+ ".\n");
                
                
                // |bC prints the contact line in bold.
                posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, 
                        LF+ESC+"|bCventas@parking.example"+LF);
                
                // The QR code needs barcode support too.
                if (posPrinter.getCapRecBarCode()) {
                    // Right-aligned, unlike the centered Code 39 barcode, with the same height and
                    // width values.
                    posPrinter.printBarCode(POSPrinterConst.PTR_S_RECEIPT,
                            "http://www.parking.example",
                            POSPrinterConst.PTR_BCS_QRCODE,
                            1000,
                            6000,
                            POSPrinterConst.PTR_BC_RIGHT,
                            POSPrinterConst.PTR_BC_TEXT_BELOW);  
                }
 
                // Feed and cut paper
                posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT,ESC+"|100fP");
                
                // Ends transaction mode and submits everything buffered since the
                // PTR_TP_TRANSACTION call as one asynchronous request.
                posPrinter.transactionPrint(POSPrinterConst.PTR_S_RECEIPT, POSPrinterConst.PTR_TP_NORMAL);
                // In async mode getOutputID returns this request's ID, which matches the output id
                // later logged by outputCompleteOccurred.
                System.out.println("Async transaction print submited: time = " + System.currentTimeMillis() + " output id = " + posPrinter.getOutputID());
            }
        }
        catch (JposException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // A failed open leaves the state closed, so there is nothing to release.
            if (posPrinter.getState() != JposConst.JPOS_S_CLOSED)
            {
                // Polls until the queued output has drained and the state returns to idle, so that
                // close does not discard the ticket; any exception here is ignored.
                try
                {
                    // Wait for pending asynchronous output before closing
                    while (posPrinter.getState() != JposConst.JPOS_S_IDLE) Thread.sleep(0);
                    posPrinter.close();
                }
                catch (Exception e) {}
            }
        }

        // Printed whether or not the ticket was printed.
        System.out.println("StarReceiptTest finished.");
    }
}
