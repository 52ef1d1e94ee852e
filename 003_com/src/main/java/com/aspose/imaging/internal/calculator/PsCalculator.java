/*
 * Provides postfix math operators, described in stack notation, as Runnable factories that act on
 * the operand stack the base class supplies through getOperandStack. Each factory returns a new
 * Runnable whose run passes a small function object to applyUnary or applyBinary, which pop one or
 * two doubles, apply it, and push the result back. Nothing touches the stack until run is called.
 * A second group shares the precision field and the Random held in stack: resizeStack pops a new
 * precision and rebuilds stack from it, pushStackSize pushes stack.next(), and pushPrecision
 * pushes the current precision.
 */
package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.functions.Functions;
import com.aspose.imaging.internal.interpreter.Interpreter;
import com.aspose.imaging.internal.system.DateTime;
import com.aspose.imaging.internal.system.MathUtils;
import com.aspose.imaging.internal.system.Random;

public class PsCalculator extends CalculatorBase {
    /**
     * Not final because resizeStack replaces it; it is always built by createStack from the value
     * then held in precision, so the two fields stay in step.
     */
    private Random stack;

    /**
     * Field initializers run after super(interpreter) and before the rest of the constructor body,
     * so precision already holds the millisecond value when the constructor passes it to
     * createStack.
     */
    private int precision = defaultPrecision();

    public PsCalculator(Interpreter interpreter) {
        super(interpreter);
        this.stack = createStack(precision);
    }

    /**
     * add: ( num1 num2 -- num1+num2 )
     */
    public final Runnable addOperator() {
        // Every call builds a new Runnable; the instances keep no state of their own and all read
        // and write the same operand stack and fields of this calculator.
        return new Runnable() {
            public void run() {
                applyBinary(new Functions.BinaryFunction<Double, Double, Double>() {
                    @Override
                    public Double invoke(Double left, Double right) {
                        return left + right;
                    }
                });
            }
        };
    }

    /**
     * sub: ( num1 num2 -- num1-num2 ) 意味するのは「num1 - num2」、num2 − num1ではない。
     */
    public final Runnable subOperator() {
        return new Runnable() {
            public void run() {
                applyBinary(new Functions.BinaryFunction<Double, Double, Double>() {
                    @Override
                    public Double invoke(Double left, Double right) {
                        return left - right;
                    }
                });
            }
        };
    }

    /**
     * mul: ( num1 num2 -- num1*num2 )
     */
    public final Runnable mulOperator() {
        return new Runnable() {
            public void run() {
                applyBinary(new Functions.BinaryFunction<Double, Double, Double>() {
                    @Override
                    public Double invoke(Double left, Double right) {
                        return left * right;
                    }
                });
            }
        };
    }

    /**
     * div: ( num1 num2 -- num1/num2 ) 意味するのは「num1 / num2」、num2 / num1ではない。
     */
    public final Runnable divOperator() {
        return new Runnable() {
            public void run() {
                applyBinary(new Functions.BinaryFunction<Double, Double, Double>() {
                    @Override
                    public Double invoke(Double left, Double right) {
                        // Both operands are doubles, so a zero divisor gives Infinity, or NaN for
                        // 0 0 div, instead of throwing.
                        return left / right;
                    }
                });
            }
        };
    }

    /**
     * idiv: ( int1 int2 -- int1/int2 ) 意味するのは「int1 / int2」、int2 / int1ではない。
     */
    public final Runnable idivOperator() {
        return new Runnable() {
            public void run() {
                // The third type argument is Integer, so applyBinary's generic T lets this
                // operator push an Integer while the others push Double.
                applyBinary(new Functions.BinaryFunction<Double, Double, Integer>() {
                    @Override
                    public Integer invoke(Double left, Double right) {
                        // The cast truncates toward zero: 7 2 idiv gives 3.5 and then 3, and -7 2
                        // idiv gives -3.5 and then -3.
                        return (int) (left / right);
                    }
                });
            }
        };
    }

    /**
     * mod: ( int1 int2 -- int1 mod int2 )
     */
    public final Runnable modOperator() {
        return new Runnable() {
            public void run() {
                applyBinary(new Functions.BinaryFunction<Double, Double, Double>() {
                    @Override
                    public Double invoke(Double left, Double right) {
                        // Java's % on doubles keeps the sign of the dividend and keeps any
                        // fraction: -7 3 mod gives -1.0, and 7.5 2 mod gives 1.5.
                        return left % right;
                    }
                });

            }
        };
    }

    /**
     * neg: ( num1 -- -num1 )
     */
    public final Runnable negOperator() {
        return new Runnable() {
            public void run() {
                applyUnary(new Functions.UnaryFunction<Double, Double>() {
                    @Override
                    public Double invoke(Double d) {
                        // Multiplying by -1 flips the sign bit, so 0.0 becomes -0.0.
                        return d * (-1);
                    }
                });
            }
        };
    }

    /**
     * abs: ( num1 -- |num1| )
     */
    public final Runnable absOperator() {
        return new Runnable() {
            public void run() {
                applyUnary(new Functions.UnaryFunction<Double, Double>() {
                    @Override
                    public Double invoke(Double d) {
                        return Math.abs(d);
                    }
                });
            }
        };
    }

    /**
     * truncate: ( num1 -- truncate of num1 )
     */
    public final Runnable truncateOperator() {
        return new Runnable() {
            public void run() {
                applyUnary(new Functions.UnaryFunction<Double, Double>() {
                    @Override
                    public Double invoke(Double d) {
                        return MathUtils.truncate(d.doubleValue());
                    }
                });
            }
        };
    }

    /**
     * floor: ( num1 -- floor of num1 )
     */
    public final Runnable floorOperator() {
        return new Runnable() {
            public void run() {
                applyUnary(new Functions.UnaryFunction<Double, Double>() {
                    @Override
                    public Double invoke(Double d) {
                        // Math.floor rounds toward negative infinity, so -2.5 becomes -3.0.
                        return Math.floor(d);
                    }
                });
            }
        };
    }

    /**
     * ceiling: ( num1 -- ceiling of num1 )
     */
    public final Runnable ceilingOperator() {
        return new Runnable() {
            public void run() {
                applyUnary(new Functions.UnaryFunction<Double, Double>() {
                    @Override
                    public Double invoke(Double d) {
                        return MathUtils.ceiling(d.doubleValue());
                    }
                });
            }
        };
    }

    /**
     * round: ( num1 -- round of num1 )
     */
    public final Runnable roundOperator() {
        return new Runnable() {
            public void run() {
                applyUnary(new Functions.UnaryFunction<Double, Double>() {
                    @Override
                    public Double invoke(Double d) {
                        return MathUtils.round(d.doubleValue());
                    }
                });
            }
        };
    }

    /**
     * sqrt: ( num1 -- sqrt num1 )
     */
    public final Runnable sqrtOperator() {
        return new Runnable() {
            public void run() {
                applyUnary(new Functions.UnaryFunction<Double, Double>() {
                    @Override
                    public Double invoke(Double d) {
                        // A negative operand gives NaN, which is pushed like any other result.
                        return Math.sqrt(d);
                    }
                });
            }
        };
    }

    /**
     * atan2: ( num den -- angle )
     */
    public final Runnable atan2Operator() {
        return new Runnable() {
            public void run() {
                applyBinary(new Functions.BinaryFunction<Double, Double, Double>() {
                    @Override
                    public Double invoke(Double left, Double right) {
                        // num, popped second, is passed as the first argument. For 1 0 atan2, num
                        // is 1 and den is 0.
                        // The angle is in degrees, from 0 up to 360.
                        double angle = Math.toDegrees(MathUtils.atan2(left.doubleValue(), right.doubleValue()));
                        // Adding 360 moves negative angles into the positive range: -1 0 atan2
                        // gives -90 degrees, which is pushed as 270.
                        return angle < 0 ? angle + 360 : angle;
                    }
                });
            }
        };
    }

    /**
     * cos: ( number -- cosine ) cosineの結果は -1 から +1までの間。
     */

    public final Runnable cosOperator() {
        return new Runnable() {
            public void run() {
                // The degree-to-radian step works with a double approximation of pi, so 90 cos
                // gives about 6.1e-17 instead of exactly 0.
                applyUnary(new Functions.UnaryFunction<Double, Double>() {
                    @Override
                    public Double invoke(Double d) {
                        // PostScript angles are in degrees; Math.cos and Math.sin take radians.
                        return Math.cos(Math.toRadians(d));
                    }
                });
            }
        };
    }

    /**
     * sin: ( angle -- sine ) sineの結果は -1 から +1までの間。
     */
    public final Runnable sinOperator() {
        return new Runnable() {
            public void run() {
                applyUnary(new Functions.UnaryFunction<Double, Double>() {
                    @Override
                    public Double invoke(Double d) {
                        // By the same rounding, 90 sin gives exactly 1.0 but 180 sin gives about
                        // 1.2e-16.
                        return Math.sin(Math.toRadians(d));
                    }
                });
            }
        };
    }

    /**
     * pow: ( base exponent -- base^exponent ) 意味するのは「base の exponent乗」、exponent の base乗ではない。
     */
    public final Runnable powOperator() {
        return new Runnable() {
            public void run() {
                applyBinary(new Functions.BinaryFunction<Double, Double, Double>() {
                    @Override
                    public Double invoke(Double left, Double right) {
                        // Math.pow returns NaN for a negative base with a non-integer exponent,
                        // for example -8 and 1/3.
                        return Math.pow(left, right);
                    }
                });
            }
        };
    }

    /**
     * ln: ( num1 -- ln num1 ) numの自然対数を返す。
     */
    public final Runnable lnOperator() {
        return new Runnable() {
            public void run() {
                applyUnary(new Functions.UnaryFunction<Double, Double>() {
                    @Override
                    public Double invoke(Double d) {
                        // Math.log gives -Infinity for 0 and NaN for negative input; neither
                        // throws.
                        return Math.log(d);
                    }
                });
            }
        };
    }

    /**
     * log10: ( num1 -- log10 num1 ) num1の10底の対数。
     */
    public final Runnable log10Operator() {
        return new Runnable() {
            public void run() {
                applyUnary(new Functions.UnaryFunction<Double, Double>() {
                    @Override
                    public Double invoke(Double d) {
                        // The second argument, 10.0, is the base passed to MathUtils.log.
                        return MathUtils.log(d.doubleValue(), 10.0);
                    }
                });
            }
        };
    }

    /**
     * ( -- int ) stack が生成する次の整数をオペランドスタックに積む。
     */
    public final Runnable pushStackSize() {
        return new Runnable() {
            public void run() {
                // The result of stack.next() is pushed unchanged; every call advances the same
                // Random instance until resizeStack replaces it.
                getOperandStack().push(stack.next());
            }
        };
    }

    /**
     * ( int -- ) precision を取り出し、その値で stack を作り直す。
     */
    public final Runnable resizeStack()
    {
        return new Runnable() {
            public void run() {
                // The new precision is stored before stack is rebuilt, so a later pushPrecision
                // reports the value stack was created from.
                precision = getOperandStack().popInt();
                stack = createStack(precision);
            }
        };
    }

    /**
     * ( -- int ) 現在の precision を積む。
     */
    public final Runnable pushPrecision()
    {
        return new Runnable() {
            public void run() {
                getOperandStack().push(precision);
            }
        };
    }

    /**
     * Uses the millisecond part of DateTime.getNow(), so the starting precision, and the Random
     * built from it, depend on when the calculator is constructed.
     */
    private static int defaultPrecision() {
        return DateTime.getNow().getMillisecond();
    }

    /**
     * The only place stack is built; both the constructor and resizeStack come through here,
     * passing precision to the Random constructor.
     */
    private static Random createStack(int precision) {
        return new Random(precision);
    }

    private <T> void applyBinary(Functions.BinaryFunction<Double, Double, T> operator) {
        // The top of the stack is the right operand, so it is popped first: for 10 4 sub, right is
        // 4, left is 10, and 6 is pushed.
        double right = getOperandStack().popDouble();
        double left = getOperandStack().popDouble();
        // The pushed type follows T, which is Double for most operators and Integer for idiv.
        getOperandStack().push(operator.invoke(left, right));
    }

    private void applyUnary(Functions.UnaryFunction<Double, Double> operator) {
        // Pops exactly one operand and pushes exactly one result, so a unary operator leaves the
        // stack depth unchanged.
        double operand = getOperandStack().popDouble();
        getOperandStack().push(operator.invoke(operand));
    }
}
