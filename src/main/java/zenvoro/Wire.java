/*
 * Wire nodes form a two-way graph: each node keeps an ordered list of the nodes feeding its inputs
 * and a list of the nodes that use it as an input. The private attach and detach helpers edit the
 * other node's output list, while the calling method edits its own input list, so both sides
 * change together. setWire gives each node the next free number and refuses if any input does not
 * already hold a smaller one, so numbering has to move from inputs toward outputs.
 */
package zenvoro;

import java.util.ArrayList;

public class Wire {
    private ArrayList<Wire> hooks_to_inputs_elements;
    private ArrayList<Wire> elements_hanged_in_output;
    /**
     * Stays 0 until setWire assigns a number.
     */
    private int wire = 0;

    public Wire() {
        hooks_to_inputs_elements = new ArrayList<>();
        elements_hanged_in_output = new ArrayList<>();
    }

    /**
     * Each input gets this node added to its output list; passing the same input twice records it
     * twice in both lists.
     */
    public Wire(Wire inputs_elements[]) {
        hooks_to_inputs_elements = new ArrayList<>();
        for (Wire input : inputs_elements) {
            attachToOutputOf(input);
            hooks_to_inputs_elements.add(input);
        }
        elements_hanged_in_output = new ArrayList<>();
    }

    private void detatchFromOutputOf(Wire other_element) {
        // remove(Object) drops only the first matching entry, so a node attached twice keeps one
        // link.
        if (!other_element.elements_hanged_in_output.remove(this))
            throw new ZenvoRoException("Error: can't remove " + this + " from " + other_element + " output");
    }

    private void attachToOutputOf(Wire other_element) {
        if (!other_element.elements_hanged_in_output.add(this))
            throw new ZenvoRoException("Error: can't add " + this + " to " + other_element + " output");
    }

    private void checkInput(int input_number) {
        if (input_number >= hooks_to_inputs_elements.size())
            throw new ZenvoRoException("Error: " + this + " doesn't have input number " + input_number);
    }

    public int getInputsNumber() {
        return hooks_to_inputs_elements.size();
    }

    public Wire getElementAttachedAtInput(int input_number) {
        checkInput(input_number);
        return hooks_to_inputs_elements.get(input_number);
    }

    public int getInputAtWhichElementIsAttached(Wire other_element) {
        if (!hooks_to_inputs_elements.contains(other_element))
            return -1; //Element not contained
        // indexOf gives the first input slot holding the element; -1 means it is not an input.
        return hooks_to_inputs_elements.indexOf(other_element);
    }

    public boolean isAttachedToOutput(Wire other_element) {
        return elements_hanged_in_output.contains(other_element);
    }

    public int getNumberofElementsAttachedToOutput() {
        return elements_hanged_in_output.size();
    }

    /**
     * Returns a copy, so callers cannot change the internal output list through it.
     */
    public ArrayList<Wire> getElementsAttachedToOutput() {
        return new ArrayList<>(elements_hanged_in_output);
    }

    public ArrayList<Wire> getElementsAttachedToInputs() {
        return new ArrayList<>(hooks_to_inputs_elements);
    }

    public void replaceElementAtInput(int input_number, Wire new_element) {
        checkInput(input_number);
        // Unlinks the old node's output entry before linking the new one, then overwrites the
        // slot.
        detatchFromOutputOf(hooks_to_inputs_elements.get(input_number));
        attachToOutputOf(new_element);
        hooks_to_inputs_elements.set(input_number, new_element);
    }

    public boolean replaceElementAtInput(Wire old_element, Wire new_element) {
        int input_number = -1;
        if ((input_number = hooks_to_inputs_elements.indexOf(old_element)) < 0)
            return false;
        detatchFromOutputOf(old_element);
        attachToOutputOf(new_element);
        hooks_to_inputs_elements.set(input_number, new_element);
        return true;
    }

    public void removeInput(int input_number) {
        // At least one input always remains; an out-of-range index fails in ArrayList.get rather
        // than in checkInput.
        if (getInputsNumber() < 2)
            throw new ZenvoRoException("Error: removeInput(int) can't remove input, " + this + " can't have at least 1 input. Try removeAllInputs().");
        detatchFromOutputOf(hooks_to_inputs_elements.get(input_number));
        hooks_to_inputs_elements.remove(input_number);
    }

    public void removeAllInputs() {
        // Only a node that nothing uses as an input may drop all of its inputs.
        if (!elements_hanged_in_output.isEmpty())
            throw new ZenvoRoException("Error: " + this + " has elements attached in output");
        for (Wire input : hooks_to_inputs_elements)
            detatchFromOutputOf(input);
        hooks_to_inputs_elements.clear();
    }

    public boolean getValue() {
        return false;
    }

    void reverseOutput() {
    }

    public void reverseInput(int input_number) {
        checkInput(input_number);
    }

    public int setWire(int next_free_wire) {
        for (Wire input : hooks_to_inputs_elements) {
            if (input.wire >= next_free_wire)
                throw new ZenvoRoException("Error:  can't assign wire ( " + next_free_wire + " ) to " + this + " due to recursion problems");
        }
        // Example: inputs numbered 3 and 5 with next_free_wire 6 give wire 6 and return 7; with
        // next_free_wire 5, input 5 triggers the exception.
        wire = next_free_wire++;
        return next_free_wire;
    }

    public int getWire() {
        return wire;
    }

    /**
     * Prints input numbers then this node's own, e.g. " [ 3 5 ] => [ 6 ]".
     */
    public void printOutWires() {
        System.out.print(" [");
        for (Wire input : hooks_to_inputs_elements) {
            System.out.print(" " + input.wire);
        }
        System.out.println(" ] => [ " + wire + " ]");
    }
}
