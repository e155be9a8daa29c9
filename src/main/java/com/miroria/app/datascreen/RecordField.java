package com.miroria.app.datascreen;

import com.miroria.api.data.DataUser;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.AField;

/**
 * A field of a screen that keeps its value in the record tree, with the members that all such fields answer
 * alike.
 */
interface RecordField extends AField, DataUser {

	String getName();

	/** The record side of the field. */
	RecordBinding binding();

	@Override
	default boolean isFilled() {
		return binding().filled;
	}

	@Override
	default void setStyle(String s) {
	}

	@Override
	default boolean ReadList(String code, int maxVisible) {
		return false;
	}

	@Override
	default void remove(RecordTree root) {
		root.removeUser(getName(), this);
	}

	@Override
	default void cleanup() {
		RecordTree tree = binding().tree();
		if (tree != null)
			remove(tree);
	}
}
