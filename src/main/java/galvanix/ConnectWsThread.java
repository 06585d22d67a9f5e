/*
 * Background thread that runs one CaRequestClient connection check and then ends.
 */
package galvanix;

import com.certtool.CaRequestClient;

final class ConnectWsThread extends Thread {
    public final void run() {
    	CaRequestClient.checkConnection("Create Connect");
    }
}
