/*
 * Entry point that only forwards the command-line arguments to Main.main.
 */
package com.selnenia.goodmanagement.app;

public class Launcher {
    public static void main(String[] args) {
        Main.main(args);
    }
}
