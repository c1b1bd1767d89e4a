/*
 * Entry point that fills the nine positional arguments runTest expects (header, time, date,
 * barcode data, device name, fine, plate, populator file and site) with fixed sample values.
 */
package CyvoRo;

public class JavaApplication2 {
    public static void main(String[] args) {
        String [] argv = new String[9];
        argv[0] = "AGENCIA FERIA LIBRE";
        argv[1] = "10:04:49";
        argv[2] = "2019-10-18";
        argv[3] = "119288100449";
        argv[4] = "IngresoUCACUEAZ_2";
        argv[5] = "20";
        argv[6] = "ABCD1234";
        argv[7] = "jpos_UCACUE_IN2.xml";
        argv[8] = "Entrada Principal";
        new CyvoRo_2().runTest(argv);
    }
}
