/*
 * A stack entry holding the value text with a type tag, plus an operator that defaults to None;
 * withAction returns the same object for chaining.
 */
package com.eldenia.cogo;

public class StackValue {
	public enum Action {None, Addition, Substraction, Multiplication, Division, Exponentiation};
	public enum Type {None, Num, Action, Switch};
	
	public String value;
	public Type type;
	public Action action = Action.None;

	public StackValue(String str, Type newType) {
		value = str;
		type = newType;
	}
	
	public StackValue withAction(Action newAtion) {
		this.action = newAtion;
		
		return this;
	}
}
