/* Stand-in for the SMS verification-code SDK's "interrupted by the user" error (see SMSSDK). */
package cn.smssdk;

public class UserInterruptException extends Exception {
}
