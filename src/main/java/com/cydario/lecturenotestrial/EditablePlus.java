/*
 * Bundles an Editable with the page it belongs to, an optional supplementary box and UUID, a
 * selection range, a selection move offset and a deletion flag. The three constructors differ only
 * in which supplementary values they take, and any value not passed is stored as null. Callers of
 * getSupplementaryBox and getSupplementaryUUID must therefore handle null.
 */
package com.cydario.lecturenotestrial;

import android.text.Editable;

import java.util.UUID;

public class EditablePlus {
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    private Editable editable;
    private final int page;
    private final float[] supplementaryBox;
    private final UUID supplementaryUUID;
    private final int selectionStart;
    private final int selectionEnd;
    /**
     * Not final, unlike the selection bounds, so setSelectionMove can adjust it after the object
     * is built; the editable is the only other replaceable value.
     */
    private int selectionMove;
    private final boolean deletion;

    /**
     * Both supplementary fields stay null with this constructor.
     */
    public EditablePlus(Editable editable, int page, int selectionStart, int selectionEnd, int selectionMove,
                 boolean deletion) {
        this.editable = editable;
        this.page = page;
        this.supplementaryBox = null;
        this.supplementaryUUID = null;
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
        this.selectionMove = selectionMove;
        this.deletion = deletion;
    }

    /**
     * Sets only the supplementary UUID; the box stays null.
     */
    public EditablePlus(Editable editable, int page, UUID supplementaryUUID,
                 int selectionStart, int selectionEnd, int selectionMove, boolean deletion) {
        this.editable = editable;
        this.page = page;
        this.supplementaryBox = null;
        this.supplementaryUUID = supplementaryUUID;
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
        this.selectionMove = selectionMove;
        this.deletion = deletion;
    }

    /**
     * The only constructor that can set a non-null supplementary box.
     */
    public EditablePlus(Editable editable, int page, float[] supplementaryBox, UUID supplementaryUUID,
                 int selectionStart, int selectionEnd, int selectionMove, boolean deletion) {
        this.editable = editable;
        this.page = page;
        this.supplementaryBox = supplementaryBox;
        this.supplementaryUUID = supplementaryUUID;
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
        this.selectionMove = selectionMove;
        this.deletion = deletion;
    }

    public Editable getEditable() {
        return this.editable;
    }

    public void setEditable(Editable editable) {
        this.editable = editable;
    }

    public int getPage() {
        return this.page;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that changes its elements changes
     * this object's box too.
     */
    public float[] getSupplementaryBox() {
        return this.supplementaryBox;
    }

    public UUID getSupplementaryUUID() {
        return this.supplementaryUUID;
    }

    public int getSelectionStart() {
        return this.selectionStart;
    }

    public int getSelectionEnd() {
        return this.selectionEnd;
    }

    public void setSelectionMove(int selectionMove) {
        this.selectionMove = selectionMove;
    }

    public int getSelectionMove() {
        return this.selectionMove;
    }

    public boolean getDeletion() {
        return this.deletion;
    }
}
