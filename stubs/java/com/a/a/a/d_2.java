/* Stand-in for the EspTouch Wi-Fi provisioning result (a device protocol; see b_2). */
package com.a.a.a;

public interface d_2 {
}
