/*
 * Declares a class whose main method does nothing when run.
 */
package dev.selmevo.nitrocasino;

public class TestFields {
    public static void main(String[] args) {
    }
}
