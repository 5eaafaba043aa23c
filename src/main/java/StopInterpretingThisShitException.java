/**
 * A checked exception with no members, message or state of its own.
 */
public class StopInterpretingThisShitException extends Exception {
}
