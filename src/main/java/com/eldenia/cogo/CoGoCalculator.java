package com.eldenia.cogo;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Stack;

/**
 * Calculator state kept on a stack of StackValue entries pushed as number, action, number. Display
 * and history text go out through UpdateText callbacks.
 */
public class CoGoCalculator {
    /**
     * Raw Stack holding only StackValue entries, so every read casts.
     */
    public Stack m_stack = null;
    public SelectorInv m_inv = SelectorInv.Direct;
    public SelectorRad m_rad = SelectorRad.Degree;

    public enum SelectorInv { Direct, Inverse }
    public enum SelectorRad { Degree, Radian }
    public enum Trigonometric { Sin, Cos, Tan }
    public CoGoCalculator() {
        m_stack = new Stack();
    }

    public void addAction(StackValue.Action action, UpdateText calc_txt, UpdateText history_txt) {

        if (m_stack.isEmpty()) // avoid to do action on an empty stack
            return;

        String act_string = getAction(action);

        if (act_string.isEmpty()) // check if the action is valid
            return;

        // take the value on the top of the stack
        StackValue calc_value = (StackValue)m_stack.peek();

        if (calc_value.type == StackValue.Type.Num) {
            //   1- top of stack is a number
            if (m_stack.size() == 1) {
                // With a single number on the stack the action becomes the second entry, giving
                // the number, action, number order that the size 3 checks expect.
                m_stack.push(new StackValue(act_string, StackValue.Type.Action).withAction(action));

                // update txt_calc with new value
                String text = calc_value.value + ((StackValue)m_stack.peek()).value;
                calc_txt.setValue(text); // update txt with new value

            } else if (m_stack.size() == 3) {
                // if last element is a calcualted value
                StackValue second = (StackValue)m_stack.pop();

                // Entries come off in reverse push order: second number, then action, then first
                // number.
                StackValue pre_action = (StackValue)m_stack.pop();

                StackValue first = (StackValue)m_stack.pop();

                if ((second.type != StackValue.Type.Num) ||
                    (first.type != StackValue.Type.Num) ||
                    (pre_action.type != StackValue.Type.Action) )
                    return;

                String result_act = doAction(first.value, second.value, pre_action.action);

                if (result_act.isEmpty())
                    return;

                // The stack is left empty. The result goes only to history_txt, and the action
                // just pressed is not kept.
                m_stack.clear();

                calc_txt.setValue(""); // clear calc_txt
                history_txt.setValue(first.value + pre_action.value + second.value + " = " + result_act); // update history_txt
            }
        }
        else if (calc_value.type == StackValue.Type.Action) {
            // A second action in a row replaces the pending one, so "5+" followed by "*" shows
            // "5*".
            m_stack.pop();
            m_stack.push(new StackValue(act_string, StackValue.Type.Action).withAction(action));

            showStack(calc_txt);
        }
    }

    public void addDigit(char digit, UpdateText text) {
        // A '.' needs a number on top that has no '.' yet, so a value can never start with '.'.
        if (digit == '.') {
            if (m_stack.isEmpty())
                return;

            StackValue t = (StackValue) m_stack.peek();
            if (t.type != StackValue.Type.Num)
                return;

            if (t.value.contains("."))
                return;
        }

        StackValue tmp;
        String new_value = String.valueOf(digit);

        if (m_stack.isEmpty()) {
            // this is the first digit in calculator

            tmp = new StackValue(new_value, StackValue.Type.Num);
            m_stack.push(tmp); // push the new digit on stack
        }
        else {
            StackValue t = (StackValue)m_stack.peek();

            if (t.type == StackValue.Type.Num) {
                // Appending is allowed while the text has at most 12 characters, so an entry grows
                // to 13 characters at most, counting any '-' or '.'.
                if (t.value.length() > 12)
                    return;

                new_value = t.value + String.valueOf(digit); // read last value

                t.value = new_value; // update the value

                // t was already changed in place, so popping and pushing it back leaves the same
                // object on top.
                m_stack.pop(); // remove the old value
                m_stack.push(t); // push the new value in stack
            }
            else if (t.type == StackValue.Type.Action) {
                m_stack.push(new StackValue(new_value, StackValue.Type.Num)); // push in the stack
            }
        }
        showStack(text);
    }

    public void addNumber(String number, UpdateText text) {
        StackValue tmp;

        if (number.isEmpty())
            return;

        // An empty stack or a pending action takes the number as a new entry. A number on top is
        // replaced.
        if (m_stack.isEmpty()) {
            tmp = new StackValue(number, StackValue.Type.Num);

            m_stack.push(tmp); // push in the stack
        }
        else {
            StackValue t = (StackValue)m_stack.peek();
            if (t.type == StackValue.Type.Num) {
                m_stack.pop();

                tmp = new StackValue(number, StackValue.Type.Num);
                m_stack.push(tmp); // push in the stack
            }
            else {
                tmp = new StackValue(number, StackValue.Type.Num);
                m_stack.push(tmp); // push in the stack
            }
        }

        showStack(text);
    }

    public void addPlusMinus(UpdateText text) {
        if (m_stack.isEmpty())
            return;

        StackValue t = (StackValue)m_stack.peek();

        if (t.type != StackValue.Type.Num) {
            return;
        }
        else {
            String new_value;

            // Only a leading '-' is toggled. A '-' anywhere else leaves the value unchanged.
            if (t.value.indexOf('-') == -1) {
                new_value = "-" + t.value;
            }
            else if (t.value.indexOf('-') == 0) {
                new_value = t.value.substring(1);
            } else {
                return;
            }

            t.value = new_value;

            m_stack.pop();
            m_stack.push(t);

            // Only the top value is shown, not the whole expression.
            text.setValue(t.value);
        }
    }

    /**
     * Both operands are parsed as Double, so non-numeric text throws NumberFormatException. An
     * unknown action gives "".
     */
    public final String doAction(String first, String second, StackValue.Action action) {
        Double a = Double.valueOf(first);
        Double b = Double.valueOf(second);

        // The pattern keeps at most six decimals and drops trailing zeros, so 2/3 gives "0.666667"
        // and 2+2 gives "4". Digits and the decimal separator follow the default locale, and the
        // unary operations parse this text again.
        NumberFormat formatter = new DecimalFormat("#.######");

        if (action == StackValue.Action.Addition)
            return formatter.format(a + b);
        else if (action == StackValue.Action.Substraction)
            return  formatter.format(a - b);
        else if (action == StackValue.Action.Division)
            return  formatter.format(a / b);
        else if (action == StackValue.Action.Multiplication)
            return  formatter.format(a * b);
        else if (action == StackValue.Action.Exponentiation)
            return  formatter.format(Math.pow(a, b));

        return "";
    }

    // BACK button
    public void doBack(UpdateText text) {
        if (m_stack.isEmpty()) // avoid to do action on an empty stack
            return;

        StackValue t = (StackValue)m_stack.pop(); // remove last element

        // Drops the last character. A one-character entry, such as any action, becomes empty and
        // is not pushed back.
        String new_value = t.value.substring(0, t.value.length()-1); // read last value

        if (!new_value.isEmpty())
            m_stack.push(new StackValue(new_value, t.type)); // push the new value in stack

        showStack(text); // update the text in calculator
    }

    // C button
    public void doC(UpdateText text) {
        if (m_stack.isEmpty()) // avoid to do action on an empty stack
            return;

        m_stack.clear();

        text.setValue(""); // clear calc_txt
    }

    // CE button
    public void doCE(UpdateText text) {
        if (m_stack.isEmpty()) // avoid to do action on an empty stack
            return;

        m_stack.pop(); // remove last element

        if (m_stack.isEmpty())
            text.setValue("");
        else
            text.setValue(((StackValue)m_stack.peek()).value); // update calc_txt
    }

    // = (equal) button
    public void doEqual(UpdateText calc_txt, UpdateText history_txt) {
        StackValue second = null;
        StackValue pre_action = null;
        StackValue first = null;

        // Nothing happens unless exactly three entries are present. The three pops leave the stack
        // empty.
        if (m_stack.size() == 3) {
            second = (StackValue)m_stack.pop();
            pre_action = (StackValue)m_stack.pop();
            first = (StackValue)m_stack.pop();

            String result_act = doAction(first.value, second.value, pre_action.action);

            calc_txt.setValue(""); // clear calc_txt
            history_txt.setValue(first.value + pre_action.value + second.value + " = " + result_act); // update history_txt
        }
    }

    public void doFactorial(UpdateText calc_txt, UpdateText history_txt) {
        if (m_stack.isEmpty()) // avoid to do action on an empty stack
            return;

        // take the value on the top of the stack
        StackValue second = (StackValue)m_stack.peek();

        if (second.type!=StackValue.Type.Num) // avoid to do action on a not num value
            return;

        // Three entries are taken as first, action, second. If they don't have that shape, control
        // falls through and the factorial is taken of the top number alone.
        if (m_stack.size() == 3) {
            // if last element is a calcualted value
            second = (StackValue)m_stack.pop();
            StackValue pre_action = (StackValue)m_stack.pop();
            StackValue first = (StackValue)m_stack.pop();

            if (second.type == StackValue.Type.Num
                    && pre_action.type == StackValue.Type.Action
                    && first.type == StackValue.Type.Num) {
                String result_act = doAction(first.value, second.value, pre_action.action);

                calc_txt.setValue(""); // clear calc_txt
                // Long.parseLong accepts only whole-number text, so the combined result must have
                // no fractional digits.
                history_txt.setValue("!(" + first.value + pre_action.value + second.value + ")" + " = " + getFactorial(BigInteger.valueOf(Long.parseLong(result_act)))); // update history_txt
                return;
            }
        }

        // Clears any remaining entries so the next input starts a new expression.
        m_stack.clear();

        calc_txt.setValue(""); // clear calc_txt
        // Long.parseLong accepts only whole-number text, so the entered number must have no '.'
        // part.
        history_txt.setValue("!" + second.value + " = " + getFactorial(BigInteger.valueOf(Long.parseLong(second.value)))); // update history_txt
    }

    public void doLn(UpdateText calc_txt, UpdateText history_txt) {
        if (m_stack.isEmpty()) // avoid to do action on an empty stack
            return;

        // take the value on the top of the stack
        StackValue second = (StackValue)m_stack.peek();

        if (second.type!=StackValue.Type.Num) // avoid to do action on a not num value
            return;

        // Same three-entry handling as doFactorial. Math.log gives -Infinity for 0 and NaN for
        // negative input.
        if (m_stack.size() == 3) {
            // if last element is a calcualted value
            second = (StackValue)m_stack.pop();
            StackValue pre_action = (StackValue)m_stack.pop();
            StackValue first = (StackValue)m_stack.pop();

            if (second.type == StackValue.Type.Num
                    && pre_action.type == StackValue.Type.Action
                    && first.type == StackValue.Type.Num) {
                String result_act = doAction(first.value, second.value, pre_action.action);

                calc_txt.setValue(""); // clear calc_txt
                history_txt.setValue("ln(" + first.value + pre_action.value + second.value + ")" + " = " + Math.log(Double.parseDouble(result_act))); // update history_txt
                return;
            }
        }

        m_stack.clear();

        calc_txt.setValue(""); // clear calc_txt
        history_txt.setValue("ln(" + second.value + ") = " + Math.log(Double.parseDouble(second.value))); // update history_txt
    }

    public void doLog(UpdateText calc_txt, UpdateText history_txt) {
        if (m_stack.isEmpty()) // avoid to do action on an empty stack
            return;

        // take the value on the top of the stack
        StackValue second = (StackValue)m_stack.peek();

        if (second.type!=StackValue.Type.Num) // avoid to do action on a not num value
            return;

        // Same three-entry handling as doFactorial. Math.log10 gives -Infinity for 0 and NaN for
        // negative input.
        if (m_stack.size() == 3) {
            // if last element is a calcualted value
            second = (StackValue)m_stack.pop();
            StackValue pre_action = (StackValue)m_stack.pop();
            StackValue first = (StackValue)m_stack.pop();

            if (second.type == StackValue.Type.Num
                    && pre_action.type == StackValue.Type.Action
                    && first.type == StackValue.Type.Num) {
                String result_act = doAction(first.value, second.value, pre_action.action);

                calc_txt.setValue(""); // clear calc_txt
                history_txt.setValue("log(" + first.value + pre_action.value + second.value + ")" + " = " + Math.log10(Double.parseDouble(result_act))); // update history_txt
                return;
            }
        }

        m_stack.clear();

        calc_txt.setValue(""); // clear calc_txt
        history_txt.setValue("log(" + second.value + ") = " + Math.log10(Double.parseDouble(second.value))); // update history_txt
    }

    public void doOneDivideX(UpdateText calc_txt, UpdateText history_txt) {
        if (m_stack.isEmpty()) // avoid to do action on an empty stack
            return;

        // take the value on the top of the stack
        StackValue second = (StackValue)m_stack.peek();

        if (second.type!=StackValue.Type.Num) // avoid to do action on a not num value
            return;

        // Same three-entry handling as doFactorial. Dividing by a zero result gives Infinity, not
        // an exception.
        if (m_stack.size() == 3) {
            // if last element is a calcualted value
            second = (StackValue)m_stack.pop();
            StackValue pre_action = (StackValue)m_stack.pop();
            StackValue first = (StackValue)m_stack.pop();

            if (second.type == StackValue.Type.Num
                    && pre_action.type == StackValue.Type.Action
                    && first.type == StackValue.Type.Num) {
                String result_act = doAction(first.value, second.value, pre_action.action);

                calc_txt.setValue(""); // clear calc_txt
                history_txt.setValue("1/(" + first.value + pre_action.value + second.value + ")" + " = " + 1.0/Double.parseDouble(result_act)); // update history_txt
                return;
            }
        }

        m_stack.clear();

        calc_txt.setValue(""); // clear calc_txt
        history_txt.setValue("1/" + second.value + " = " + 1.0/Double.parseDouble(second.value)); // update history_txt
    }

    public void doPercent(UpdateText calc_txt, UpdateText history_txt) {
        if (m_stack.isEmpty()) // avoid to do action on an empty stack
            return;

        // take the value on the top of the stack
        StackValue second = (StackValue)m_stack.peek();

        if (second.type!=StackValue.Type.Num) // avoid to do action on a not num value
            return;

        // Same three-entry handling as doFactorial. The result is divided by 100, so 50 gives 0.5.
        if (m_stack.size() == 3) {
            // if last element is a calcualted value
            second = (StackValue)m_stack.pop();
            StackValue pre_action = (StackValue)m_stack.pop();
            StackValue first = (StackValue)m_stack.pop();

            if (second.type == StackValue.Type.Num
                    && pre_action.type == StackValue.Type.Action
                    && first.type == StackValue.Type.Num) {
                String result_act = doAction(first.value, second.value, pre_action.action);

                calc_txt.setValue(""); // clear calc_txt
                history_txt.setValue("(" + first.value + pre_action.value + second.value + ")" + "% = " + (Double.parseDouble(result_act) / 100)); // update history_txt
                return;
            }
        }

        m_stack.clear();

        calc_txt.setValue(""); // clear calc_txt
        history_txt.setValue(second.value + "% = " + (Double.parseDouble(second.value) / 100)); // update history_txt
    }

    public void doSqrt(UpdateText calc_txt, UpdateText history_txt) {
        if (m_stack.isEmpty()) // avoid to do action on an empty stack
            return;

        // take the value on the top of the stack
        StackValue second = (StackValue)m_stack.peek();

        if (second.type!=StackValue.Type.Num) // avoid to do action on a not num value
            return;

        // Same three-entry handling as doFactorial. Math.sqrt gives NaN for negative input.
        if (m_stack.size() == 3) {
            // if last element is a calcualted value
            second = (StackValue)m_stack.pop();
            StackValue pre_action = (StackValue)m_stack.pop();
            StackValue first = (StackValue)m_stack.pop();

            if (second.type == StackValue.Type.Num
                    && pre_action.type == StackValue.Type.Action
                    && first.type == StackValue.Type.Num) {
                String result_act = doAction(first.value, second.value, pre_action.action);

                calc_txt.setValue(""); // clear calc_txt
                history_txt.setValue("\u221A(" + first.value + pre_action.value + second.value + ")" + " = " + Math.sqrt(Double.parseDouble(result_act))); // update history_txt
                return;
            }
        }

        m_stack.clear();

        calc_txt.setValue(""); // clear calc_txt
        history_txt.setValue("\u221A" + second.value + " = " + Math.sqrt(Double.parseDouble(second.value))); // update history_txt
    }

    public final String doTrigonometric(String value, Trigonometric trig_fun) {
        // take the value
        Double a = Double.valueOf(value);
        // getAngle is applied before any function is chosen, so in Degree mode 90 becomes π/2 and
        // sin gives "1".
        Double b = getAngle(a);

        NumberFormat formatter = new DecimalFormat("#.######");

        // m_inv picks the plain or the arc function, the same choice getTrigonometric uses for the
        // label.
        if (m_inv == SelectorInv.Direct) {
            if (trig_fun == Trigonometric.Sin)
                return formatter.format(Math.sin(b));
            else if (trig_fun == Trigonometric.Cos)
                return formatter.format(Math.cos(b));
            else if (trig_fun == Trigonometric.Tan)
                return  formatter.format(Math.tan(b));
        } else if (m_inv == SelectorInv.Inverse) {
            if (trig_fun == Trigonometric.Sin)
                return  formatter.format(Math.asin(b));
            else if (trig_fun == Trigonometric.Cos)
                return formatter.format(Math.acos(b));
            else if (trig_fun == Trigonometric.Tan)
                return formatter.format(Math.atan(b));
        }

        return "";
    }

    public void doTrigonometric(Trigonometric trig_fun, UpdateText calc_txt, UpdateText history_txt) {
        if (m_stack.isEmpty()) // avoid to do action on an empty stack
            return;

        // take the value on the top of the stack
        StackValue second = null;
        StackValue pre_action = null;
        StackValue first = null;

        second = (StackValue)m_stack.peek();

        if (second.type!=StackValue.Type.Num) // avoid to do action on a not num value
            return;

        // Same three-entry handling as doFactorial.
        if (m_stack.size() == 3) {
            // if last element is a calcualted value
            second = (StackValue)m_stack.pop();
            pre_action = (StackValue)m_stack.pop();
            first = (StackValue)m_stack.pop();

            if (second.type == StackValue.Type.Num
                    && pre_action.type == StackValue.Type.Action
                    && first.type == StackValue.Type.Num) {
                String result_act = doAction(first.value, second.value, pre_action.action);

                calc_txt.setValue(""); // clear calc_txt
                history_txt.setValue(getTrigonometric(trig_fun) + "(" + first.value + pre_action.value + second.value + ")" + " = " + doTrigonometric(result_act, trig_fun)); // update history_txt
                return;
            }
        }

        m_stack.clear();

        calc_txt.setValue(""); // clear calc_txt
        history_txt.setValue(getTrigonometric(trig_fun) + "(" + second.value + ") = " + doTrigonometric(second.value, trig_fun)); // update history_txt
    }

    /**
     * "" marks an unknown action, and addAction ignores such actions.
     */
    public final String getAction(StackValue.Action a) {
        if (a == StackValue.Action.Addition)
            return "+";
        else if (a == StackValue.Action.Substraction)
            return "-";
        else if (a == StackValue.Action.Division)
            return "/";
        else if (a == StackValue.Action.Multiplication)
            return "*";
        else if (a == StackValue.Action.Exponentiation)
            return "^";

        return "";
    }

    /**
     * Degree mode converts to radians, so 180 gives π. Radian mode passes x through unchanged.
     */
    public double getAngle(double x) {
        if (m_rad == SelectorRad.Degree)
            return (x * (Math.PI / 180));
        else
            return x;
    }

    public final BigInteger getFactorial(BigInteger i)
    {
        BigInteger f = BigInteger.valueOf(1);

        // The bound is read through longValue(). Any value below 2 leaves the loop unrun and
        // returns 1, and 5 gives 120.
        for (long j = 2; j <= i.longValue(); j++)
        {
            f = f.multiply(BigInteger.valueOf(j));
        }

        return f;
    }

    /**
     * The label matches the function doTrigonometric applies for the current m_inv.
     */
    public String getTrigonometric(Trigonometric trig_fun) {
        if (trig_fun == Trigonometric.Sin)
            return  (m_inv == SelectorInv.Direct) ? "sin" : "asin";
        else if (trig_fun == Trigonometric.Cos)
            return  (m_inv == SelectorInv.Direct) ? "cos" : "acos";
        else if (trig_fun == Trigonometric.Tan)
            return  (m_inv == SelectorInv.Direct) ? "tan" : "atan";
        else
            return "";

    }

    public String getValueToIncreaseMemory(String mem) {
        if (isStackEmpty())
            return "";

        Double value = 0d;

        // An empty memory counts as 0.
        if (!mem.isEmpty())
            value = Double.parseDouble(mem);

        // Scans from the top down for the nearest number, so a pending action on top is skipped,
        // and only that one number is added. Memory "2" with stack "3", "+" gives "5.0", since
        // String.valueOf prints a double.
        for (int index = m_stack.size()-1; index >= 0; index--) {
            StackValue t = (StackValue)m_stack.elementAt(index);

            if (t.type == StackValue.Type.Num) {
                value += Double.parseDouble(t.value);
                break;
            }
        }

        return String.valueOf(value);
    }

    public String getValueToUpdateMemory() {
        if (m_stack.isEmpty())
            return "";

        // Returns the topmost number, skipping an action that may sit above it. Returns "" when
        // there is none.
        for (int index = m_stack.size()-1; index >= 0; index--) {
            StackValue t = (StackValue)m_stack.elementAt(index);

            if (t.type == StackValue.Type.Num)
                return t.value;
        }

        return "";
    }

    public Boolean isStackEmpty() {
        return m_stack.isEmpty();
    }

    public void showStack(UpdateText text) {
        String str = "";

        // Entries are joined in push order with no separators, so "12", "+", "3" show as "12+3".
        for (int index = 0; index < m_stack.size(); index++) {
            StackValue t = (StackValue) m_stack.elementAt(index);
            str += t.value;
        }
        text.setValue(str);
    }

    /**
     * Toggles between Direct and Inverse and returns the new mode.
     */
    public SelectorInv switchInv() {
        if (m_inv == SelectorInv.Direct)
            m_inv = SelectorInv.Inverse;
        else if (m_inv == SelectorInv.Inverse)
            m_inv = SelectorInv.Direct;

        return m_inv;
    }

    /**
     * Toggles between Degree and Radian and returns the new mode.
     */
    public SelectorRad switchRad() {
        if (m_rad == SelectorRad.Degree)
            m_rad = SelectorRad.Radian;
        else if (m_rad == SelectorRad.Radian)
            m_rad = SelectorRad.Degree;

        return m_rad;
    }

    /**
     * Callback that receives the full text to show.
     */
    public interface UpdateText {
        void setValue(String txt);
    }
}
