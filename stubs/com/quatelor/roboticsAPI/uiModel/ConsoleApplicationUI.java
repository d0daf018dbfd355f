// Stand-in for the robot controller's robotics API (not the maker's code): dialogs on the console.
package com.quatelor.roboticsAPI.uiModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConsoleApplicationUI implements IApplicationUI {
    /** One reader for all dialogs, so that piped answers reach the dialogs in turn. */
    private static final BufferedReader IN = new BufferedReader(new InputStreamReader(System.in));

    /** Prints the question and the numbered buttons; reads the number; -1 when none is read. */
    @Override
    public int displayModalDialog(ApplicationDialogType type, String question, String... buttons) {
        System.out.println(type + ": " + question);
        for (int i = 0; i < buttons.length; i++) {
            System.out.println("  " + i + ": " + buttons[i]);
        }
        try {
            String line = IN.readLine();
            return line == null ? -1 : Integer.parseInt(line.trim());
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }
}
