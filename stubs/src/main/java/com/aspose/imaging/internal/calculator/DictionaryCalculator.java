package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Plain stand-in for the imaging library's DictionaryCalculator: a PostScript interpreter would outgrow all
 * of its callers, so each operator it hands to OperatorTables refuses to run
 * (NotSupportedException naming the operator).
 */
public class DictionaryCalculator extends UnavailableCalculator {

    public DictionaryCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    public Runnable openDictOperator() {
        return unavailable("<<");
    }

    public Runnable closeDictOperator() {
        return unavailable(">>");
    }

    public Runnable dictOperator() {
        return unavailable("dict");
    }

    public Runnable lengthOperator() {
        return unavailable("length");
    }

    public Runnable maxLengthOperator() {
        return unavailable("maxlength");
    }

    public Runnable beginOperator() {
        return unavailable("begin");
    }

    public Runnable endOperator() {
        return unavailable("end");
    }

    public Runnable defOperator() {
        return unavailable("def");
    }

    public Runnable undefOperator() {
        return unavailable("undef");
    }

    public Runnable loadOperator() {
        return unavailable("load");
    }

    public Runnable storeOperator() {
        return unavailable("store");
    }

    public Runnable getOperator() {
        return unavailable("get");
    }

    public Runnable putOperator() {
        return unavailable("put");
    }

    public Runnable knownOperator() {
        return unavailable("known");
    }

    public Runnable whereOperator() {
        return unavailable("where");
    }

    public Runnable copyOperator() {
        return unavailable("copy");
    }

    public Runnable forAllOperator() {
        return unavailable("forall");
    }

    public Runnable currentDictOperator() {
        return unavailable("currentdict");
    }

    public Runnable statusDictOperator() {
        return unavailable("statusdict");
    }

    public Runnable internalDictOperator() {
        return unavailable("internaldict");
    }

    public Runnable countDictStackOperator() {
        return unavailable("countdictstack");
    }

    public Runnable dictStackOperator() {
        return unavailable("dictstack");
    }
}
