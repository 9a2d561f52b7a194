package dorrinia.diagrams;

/**
 * The context of a diagram that the user edits.
 */
public interface EditingContext extends DisplayingContext {
}
