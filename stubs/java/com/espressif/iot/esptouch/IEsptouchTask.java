/* Stand-in for the EspTouch Wi-Fi provisioning task's interface: interrupt() stops it, executeForResults(n) runs it (see EsptouchTask). */
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {
    void interrupt();

    List<IEsptouchResult> executeForResults(int expectTaskResultCount);
}
