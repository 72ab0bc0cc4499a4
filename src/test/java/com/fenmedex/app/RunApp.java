package com.fenmedex.app;

import com.fenmedex.app.host.Host;
import com.fenmedex.stubs.Stubs;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app under Robolectric against the stand-ins of stubs/ and applies the steps given
 * (separated by ';'), printing the screen and the app's log after each:
 * type:ID=TEXT, click:ID|TEXT, longclick:ID|TEXT, time:ID=HH:MM, number:VALUE (the number picker
 * on the screen), menu:ID, back, wait:MILLIS, shot:FILE.png, update:FOLDER (the folder of stubs/ whose
 * update description the cloud stand-in serves, e.g. update/newer), lan:SN (the LAN device
 * stand-in of that sn starts announcing itself), lanstop (it falls silent).
 * In typed text, $sms stands for the last SMS code the SMS stand-in logged. The setting run.country
 * (a country code) is the country the phone is in; China when not given.
 */
public class RunApp {

    public static void main(String[] args) {
        // Steps travel as a system property because JUnit builds Session itself and passes it no
        // arguments.
        System.setProperty("run.steps", String.join(";", args));
        Result result = new JUnitCore().run(Session.class);
        try {
            Stubs.stopLanDevice();
        } catch (InterruptedException ignored) {
            // ending anyway
        }
        for (Failure failure : result.getFailures()) {
            System.out.println("[run] failed: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when the session passed, so scripts can test it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session extends AppTestBase {

        /**
         * Takes the digits after the colon. From "code for +86 13800138000: 123456" it takes
         * 123456.
         */
        private static final Pattern SMS_CODE = Pattern.compile("code for \\+\\d+ \\d+: (\\d+)");
        /**
         * Stays empty until a logged line matches, so $sms typed before any code arrives becomes
         * nothing.
         */
        private String smsCode = "";

        @Test
        public void run() throws Exception {
            TimeZone.setDefault(machineZone);
            String country = System.getProperty("run.country", "");
            // run.country=US gives en_US. Without the setting, the Chinese locale is used.
            Locale.setDefault(country.isEmpty() ? Locale.CHINA : new Locale("en", country));
            host.launch(ActivityAppLogin.class);
            host.settle(1000);
            print("start");
            for (String step : System.getProperty("run.steps", "").split(";")) {
                step = step.trim();
                // Empty steps are skipped, so a trailing ';' or blank argument does no harm.
                if (step.isEmpty()) {
                    continue;
                }
                apply(step);
                host.settle(1000);
                print(step);
            }
        }

        private void apply(String step) throws Exception {
            // The step is split at the first colon only, so "time:timeStart=19:20" keeps "19:20"
            // whole in arg.
            int colon = step.indexOf(':');
            String verb = colon < 0 ? step : step.substring(0, colon);
            String arg = colon < 0 ? "" : step.substring(colon + 1);
            switch (verb) {
                case "type":
                    // The id ends at the first '='. The text may hold further '=' signs.
                    host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1).replace("$sms", smsCode));
                    break;
                case "click":
                    host.click(arg);
                    break;
                case "longclick":
                    host.longClick(arg);
                    break;
                case "time":
                    // "timeStart=19:20" sets the picker timeStart to hour 19, minute 20.
                    String[] time = arg.substring(arg.indexOf('=') + 1).split(":");
                    host.setTime(arg.substring(0, arg.indexOf('=')), Integer.parseInt(time[0]), Integer.parseInt(time[1]));
                    break;
                case "number":
                    host.setNumber(Integer.parseInt(arg));
                    break;
                case "lan":
                    Stubs.startLanDevice(arg);
                    break;
                case "lanstop":
                    Stubs.stopLanDevice();
                    break;
                case "update":
                    Stubs.cloud().updateDir = new File(Stubs.DIR, arg);
                    break;
                case "menu":
                    host.menu(arg);
                    break;
                case "back":
                    host.back();
                    break;
                case "wait":
                    host.settle(Long.parseLong(arg));
                    break;
                case "shot":
                    host.screenshot(new File(arg));
                    System.out.println("[run] saved " + new File(arg).getAbsolutePath());
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
        }

        private void print(String step) {
            System.out.println("---- after " + step);
            // takeLog empties the log, so each line prints once. The last matching line sets the
            // code for later steps.
            for (String line : Host.takeLog()) {
                Matcher matcher = SMS_CODE.matcher(line);
                if (matcher.find()) {
                    smsCode = matcher.group(1);
                }
                System.out.println("[log] " + line);
            }
            System.out.print(host.dump());
        }
    }
}
