// Stand-in for a JavaPOS receipt printer, a device these machines lack. It is the JCL factory named
// in jpos_UCACUE_IN2.xml and makes a device service that writes each output to standard output,
// with the escape sequences removed. Its props: CoverOpen, RecEmpty, CapRecBarCode and
// PaperOutAttempts (how many print attempts find the paper roll empty).
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService115;

public class ReceiptPrinterStub implements JposServiceInstanceFactory, InvocationHandler
{
    private JposEntry entry;
    private EventCallbacks callbacks;
    private volatile int state = JposConst.JPOS_S_CLOSED;
    private int outputID;
    private int paperOutAttempts;
    private StringBuilder transaction;

    public JposServiceInstance createInstance(String logicalName, JposEntry entry)
    {
        ReceiptPrinterStub service = new ReceiptPrinterStub();
        service.entry = entry;
        service.paperOutAttempts = (Integer) entry.getPropertyValue("PaperOutAttempts");
        return (JposServiceInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { POSPrinterService115.class, JposServiceInstance.class }, service);
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws JposException
    {
        switch (method.getName())
        {
            case "open": callbacks = (EventCallbacks) args[1]; state = JposConst.JPOS_S_IDLE; return null;
            // Always reports the same fixed version, whatever the configured entry says.
            case "getDeviceServiceVersion": return 1015000;
            // These calls are accepted and ignored: claim never times out and enabling changes
            // nothing, unlike a real JavaPOS service, which tracks claimed and enabled state.
            case "claim": case "release": case "setDeviceEnabled": case "setMapMode": case "setAsyncMode":
            case "deleteInstance": return null;
            case "close": state = JposConst.JPOS_S_CLOSED; return null;
            case "getState": return state;
            case "getOutputID": return outputID;
            // Read from the configuration entry and never changing, unlike a real printer, which
            // senses cover and paper state.
            case "getCoverOpen": case "getRecEmpty": case "getCapRecBarCode":
                return entry.getPropertyValue(method.getName().substring(3));
            case "transactionPrint":
                if ((Integer) args[1] == POSPrinterConst.PTR_TP_TRANSACTION) transaction = new StringBuilder();
                else { String text = transaction.toString(); transaction = null; submit(text); }
                return null;
            case "printNormal": print((String) args[1]); return null;
            case "printBarCode":
                if (!(Boolean) entry.getPropertyValue("CapRecBarCode")) break;
                print(args[1] + "\n"); return null;
        }
        throw new JposException(JposConst.JPOS_E_ILLEGAL, method.getName() + " is not supported by the stand-in");
    }

    private void print(String text)
    {
        if (transaction != null) transaction.append(text);
        else submit(text);
    }

    private void submit(String text)
    {
        int id = ++outputID;
        state = JposConst.JPOS_S_BUSY;
        new Thread(() -> {
            boolean faulted = false;
            for (; paperOutAttempts > 0; paperOutAttempts--, faulted = true)
            {
                callbacks.fireStatusUpdateEvent(new StatusUpdateEvent(callbacks.getEventSource(), POSPrinterConst.PTR_SUE_REC_EMPTY));
                ErrorEvent error = new ErrorEvent(callbacks.getEventSource(), JposConst.JPOS_E_EXTENDED,
                        POSPrinterConst.JPOS_EPTR_REC_EMPTY, JposConst.JPOS_EL_OUTPUT, JposConst.JPOS_ER_RETRY);
                callbacks.fireErrorEvent(error);
                if (error.getErrorResponse() != JposConst.JPOS_ER_RETRY)
                {
                    paperOutAttempts--;
                    state = JposConst.JPOS_S_IDLE;
                    return;
                }
            }
            if (faulted) callbacks.fireStatusUpdateEvent(new StatusUpdateEvent(callbacks.getEventSource(), POSPrinterConst.PTR_SUE_REC_PAPEROK));
            System.out.print(text.replaceAll("\u001b\\|\\d*[a-z]*[A-Z]", ""));
            callbacks.fireOutputCompleteEvent(new OutputCompleteEvent(callbacks.getEventSource(), id));
            state = JposConst.JPOS_S_IDLE;
        }).start();
    }
}
