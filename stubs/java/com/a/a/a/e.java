/* Stand-in for the EspTouch Wi-Fi provisioning task's interface: a() interrupts, a(n) runs (see b_2). */
package com.a.a.a;

import java.util.List;

public interface e {
    void a();

    List<d_2> a(int expectTaskResultCount);
}
