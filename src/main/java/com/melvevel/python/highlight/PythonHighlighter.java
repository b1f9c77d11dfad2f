/*
 * Turns one line of Python into text marked with [#RRGGBB] colour tags, where [] closes the
 * current colour, through a fixed series of string replacements that the constructor runs once.
 * Branch conditions test the untouched line in source, while each replacement rewrites the working
 * markup in text and lastResult, so later steps see the tags that earlier steps added. Digits are
 * handled first, then commas, built-ins, keywords, braces, literals, strings, definitions,
 * operators and slices. The triple-quote, '$ and # steps rebuild from the raw line instead. Flags
 * set along the way change later choices, and getHighlighted returns the result with a space
 * appended.
 */
package com.melvevel.python.highlight;

/**
 * Marks up a single line of Python source with [#RRGGBB] colour tags,
 * where "[]" closes the current colour.
 */
public class PythonHighlighter {
    /**
     * The raw line, never rewritten; almost every condition below tests it rather than the markup,
     * so a tag added earlier cannot trigger a later rule.
     */
    private String source;

    /**
     * Set when the line has a quote but no "',", "': " or ", '" pattern; it blocks comma,
     * for-loop, argument and most '=' colouring.
     */
    private boolean hasSimpleString;
    private boolean inDefinition;
    /**
     * Set by " [", which makes plain commas orange (#CC7832) instead of light grey.
     */
    private boolean hasSquareBracket;
    private boolean hasColonSeparator;

    /**
     * Set when a digit follows a '.', which stops the later step that colours every '.'.
     */
    private boolean hasFloatLiteral;

    /**
     * Index n gives the string form of digit n, so the loops can build patterns such as " " +
     * digits[5].
     */
    private String[] digits = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    /**
     * lastResult and text hold the same working markup after nearly every step; a few steps write
     * lastResult first and then copy it into text.
     */
    private String lastResult;
    private String text;
    private String highlighted;

    /**
     * Opens the number colour #6897BB where digit n follows a space, '(', '+', '-', '=' or '[',
     * and adds closing tags where it meets a space, ']', ',', ')' or a comparison. If the digit is
     * absent, the markup comes back unchanged. The text field still holds the markup from before
     * this digit's step, so the tests on text see that state. Only the first digit after a
     * separator opens the colour: for "x = 10", digit 0 matches nothing, and digit 1 gives "x =
     * [#6897BB]10".
     */
    private String highlightNumber(String source, int n) {
        String number = digits[n];

        if (source.contains(number)) {
            if (text.contains("." + number)) {
                hasFloatLiteral = true;
            }

            if (source.contains(" " + number)) {
                source = source.replace(" " + number, " " + "[#6897BB]" + number);
            }
            if (source.contains("(" + number)) {
                source = source.replace("(" + number, "(" + "[#6897BB]" + number);
            }
            if (source.contains("+" + number)) {
                source = source.replace("+" + number, "+" + "[#6897BB]" + number);
            }
            if (source.contains("-" + number)) {
                source = source.replace("-" + number, "-" + "[#6897BB]" + number);
            }
            if (source.contains("=" + number)) {
                source = source.replace("=" + number, "=" + "[#6897BB]" + number);
            }


            // arrays
            if (source.contains("[[" + number)) {
                source = source.replace("[[" + number, "[[" + "[[[#6897BB]" + number);
            } else if (source.contains("[" + number)) {
                source = source.replace("[" + number, "[" + "[[#6897BB]" + number);
            }

            // Closes the number between nested indexes, so "3][" becomes "3[]][".
            if (source.contains(number + "][")) {
                source = source.replace(number + "][", number + "[]][");
            }


            // Close the number's colour before a closing ']'
            if (text.contains("] ")) {
                // Prints the line to standard output before and after the bracket replacements.
                System.out.println(source);
                source = source.replace(number + "] ", number + "[]" + "] ");
                source = source.replace(number + "]", number + "[]" + "]");
                System.out.println(source);
            } else if (text.contains("])")) {
                source = source.replace(number + "],", number + "[]" + "],");
                source = source.replace(number + "])", number + "[#E5E5E5]" + "]" + ")" + "[]");
            } else if (text.contains("]")) {
                source = source.replace(number + "]", number + "[]" + "]");
            }

            if (source.contains(number + " ")) {
                source = source.replace(number + " ", number + "[]" + " ");
            }

            // When this digit does not follow "len(", a close tag goes right after "len(" so that
            // the call's colour cannot run on.
            if (source.contains("len(")) {
                if (!source.contains("len(" + number)) {
                    source = source.replace("len(", "len(" + "[]");
                }
            }

            // These close whatever colour is open before ">", "<" or "!", so comparisons are not
            // coloured as numbers.
            if (source.contains(" >")) {
                source = source.replace(" >", " " + "[]" + ">");
            }

            if (source.contains(" <")) {
                source = source.replace(" <", " " + "[]" + "<");
            }

            if (source.contains(" !")) {
                source = source.replace(" !", " []!");
            }

            // Once a digit is directly followed by a comma, every comma in the line gets a close
            // tag in front, not only that one.
            if (source.contains(number + ",")) {
                source = source.replace(",", "[]" + ",");
            }

            if (source.contains(number + ")")) {
                source = source.replace(")", "[])");
            }

            if (source.contains(number + ":]")) {
                source = source.replace(":]", ":][]");
            }
        }

        return source;
    }

    // Begin highlighting Constructor
    public PythonHighlighter(String line) {
        // text starts as the raw line, and highlight() must run here because getHighlighted only
        // reads its result.
        source = line;
        lastResult = "";
        text = source;
        highlight();
    }

    private void highlight() {

        /** Highlight Numbers **/
        for (int n = 0; n < 10; n++) { // number
            // Digits go 0 to 9 in order, and each pass feeds on the previous one's output.
            lastResult = text = highlightNumber(text, n);
        }


        /** Strings **/
        if (source.contains("'") && !source.contains("',") && !source.contains("': ") && !source.contains(", '")) {
            hasSimpleString = true;
        }

        if (source.contains(" [")) {
            hasSquareBracket = true;
        }

        // With ": " present the commas are orange and the line is treated as a dict; otherwise
        // plain-string lines keep their commas untouched, and lastResult still equals text from
        // the number loop.
        if (source.contains(",")) {
            if (source.contains(": ")) {
                lastResult = text.replace(",", "[#CC7832]" + "," + "[]");
                hasColonSeparator = true;
            }

            if (!hasSimpleString && !hasColonSeparator) {
                if (!hasSquareBracket) {
                    lastResult = text.replace(",", "[#E5E5E5]" + "," + "[]");
                } else {
                    lastResult = text.replace(",", "[#CC7832]" + "," + "[]");
                }
            }
            text = lastResult;
        }



        // Highlighting basic builtin functions
        if (source.contains("print(")) {
            // Unlike the other built-ins, this replaces "print" anywhere in the markup, without
            // the "(".
            text = lastResult = text.replace("print", "[#8888C6]" + "print" + "[]");
        }


        if (source.contains("int(")) {
            text = lastResult = text.replace("int(", "[#8888C6]" + "int" + "[](");
        }

        if (source.contains("str(")) {
            text = lastResult = text.replace("str(", "[#8888C6]" + "str" + "[](");
        }

        if (source.contains("float(")) {
            text = lastResult = text.replace("float(", "[#8888C6]" + "float" + "[](");
        }


        if (source.contains("input(")) {
            text = lastResult = text.replace("input(", "[#8888C6]" + "input" + "[](");
        }


        if (source.contains("len(")) {
            text = lastResult = text.replace("len(", "[#8888C6]" + "len" + "[](");
        }

        if (source.contains("range(")) {
            text = lastResult = text.replace("range(", "[#8888C6]" + "range" + "[](");
        }

        if (source.contains("type(")) {
            text = lastResult = text.replace("type(", "[#8888C6]" + "type" + "[](");
        }



        // conditions (if statements)
        if (source.contains("if ") || source.contains("elif")) {
            // elif is tested first because "elif x" also contains "if ", which would otherwise tag
            // the "if" inside it.
            if (source.contains("elif")) {
                text = lastResult = text.replace("elif", "[#CC7832]elif[]");
            } else if (source.contains("if ")) {
                text = lastResult = text.replace("if ", "[#CC7832]if[]" + " ");
            }


            // The logical words get an opening tag before the space and two closing tags after the
            // word.
            text = lastResult = text.replace(" and ", "[#CC7832]" + " " + "and" + "[]" + "[]" + " ");
            text = lastResult = text.replace(" or ", "[#CC7832]" + " " + "or" + "[]" + "[]" + " ");
            text = lastResult = text.replace(" not ", "[#CC7832]" + " " + "not" + "[]" + "[]" + " ");
            text = lastResult = text.replace(" in ", "[#CC7832]" + " " + "in" + "[]" + "[]" + " ");
        }

        if (source.contains("else:")) {
            text = lastResult = text.replace("else:", "[#CC7832]else[]:");
        }



        // continue, break and pass are coloured only when they fill the whole trimmed line;
        // return, while and except match anywhere.
        if (source.trim().equals("continue")) {
            text = lastResult = text.replace("continue", "[#CC7832]continue[]");
        }

        if (source.contains("return")) {
            text = lastResult = text.replace("return", "[#CC7832]return[]");
        }

        if (source.contains("while")) {
            text = lastResult = text.replace("while", "[#CC7832]while[]");
            text = lastResult = text.replace(" and ", "[#CC7832]" + " and []");
            text = lastResult = text.replace(" or ", "[#CC7832]" + " or []");
        }

        // Skipped on plain-string lines, where "for" may be part of the text.
        if (source.contains("for ") || source.contains("for(")) {
            // This is to ensure we don't have a bad format
            if (!hasSimpleString) {
                text = lastResult = text.replace("for", "[#CC7832]for[]");
                text = lastResult = text.replace(" in ", "[#CC7832]" + " in "
                        + "[]");
            }
        }


        if (source.trim().equals("break")) {
            text = lastResult = text.replace("break", "[#CC7832]break[]");
        }

        if (source.contains("try:")) {
            text = lastResult = text.replace("try:", "[#CC7832]try[]:");
        }

        if (source.contains("except")) {
            text = lastResult = text.replace("except", "[#CC7832]except[]");
        }



        if (source.contains("ValueError")) {
            text = lastResult = text.replace("ValueError", "[#8888C6]" + "ValueError" + "[]");
        }


        // braces
        if (source.contains("{") && !source.contains("= {")) {
            text = lastResult = text.replace("{","[#CC7832]" + "{" + "[]" + "[#E5E5E5]");
            // '}[]' keeps '#629755' from highlighting the rest
            // '[#629755]' handles postStrings like 'th'
            if (source.contains("}th")) {
                // After a brace that is followed by "th", the string's green is reopened so that
                // the text after the brace keeps it.
                lastResult = text.replace("}", "[]" + "[#CC7832]" + "}" + "[]" + "[#629755]");
            } else {
                lastResult = text.replace("}", "[]" + "[#CC7832]" + "}" + "[]");
            }
            text = lastResult;
            // check to keep bracket from highlighting rest
            text = lastResult = text.replace("')", "'[])");
        }


        // Boolean Literals
        if (source.contains("True") && !source.contains("'True")) {
            text = lastResult = text.replace("True", "[#CC7832]" + "True" + "[]");
        }


        if (source.contains("False")) {
            text = lastResult = text.replace("False", "[#CC7832]" + "False" + "[]");
        }



        /** OOP Terminology **/
        if (source.contains("self.") || source.contains("(self)") || source.contains("(self, ")) {
            // Once any of the three self forms is seen, every "self" in the markup is coloured.
            text = lastResult = text.replace("self", "[#A747E0]" + "self" + "[]");
        }

        if (source.contains("__init__")) {
            text = lastResult = text.replace("__init__", "[#B200B2]" + "__init__" + "[]");
        }


        /** Strings **/
        if (source.contains("['")) {
            text = lastResult = text.replace("['", "[[[#629755]'");
            text = lastResult = text.replace(",", "[#CC7832]" + "," + "[]");
            text = lastResult = text.replace("']", "'[]]");
        }else if (source.contains("('")) {
            // For print('hi') this gives "[#8888C6]print[]([#629755]'hi'[])", and the paren step
            // later closes it as "[#E5E5E5])[]".
            text = lastResult = text.replace("('", "([#629755]'");
            text = lastResult = text.replace(" '", " [#629755]'");
            // Colons are coloured grey unless they seem to belong to the string text.
            if (!source.contains(":'") && !source.contains(": ')") &&
                    !source.contains("Username:")) {
                text = lastResult = text.replace(":", "[#E5E5E5]:[]");
            }
            // An escaped quote is coloured orange; without one, the green is closed after a quote
            // followed by a space or a tag.
            if (source.contains("\\'")) {
                text = lastResult = text.replace("\\'","[#CC7832]" + "\\'" + "[]");
            } else {
                text = lastResult = text.replace("' ", "'[] ");
                text = lastResult = text.replace("'"+"[#", "'[]"+"[#");
            }
            text = lastResult = text.replace("')", "'[])");
        }else if (source.contains(" '")) {
            text = lastResult = text.replace(" '", " [#629755]'");
            if (!source.contains(":'")) {
                text = lastResult = text.replace(":", "[#E5E5E5]:[]");
            }
            if (source.contains("\\'")) {
                text = lastResult = text.replace("\\'","[#CC7832]" + "\\'" + "[]");
            } else
                text = lastResult = text.replace("' ", "' []");
        }else if (source.contains("f'")) {
            text = lastResult = text.replace("f'", "[#629755]" + "f'");
        } else if (source.contains("'")) {
            text = lastResult = text.replace("'", "[#629755]" + "'");
            if (!source.contains(":'") && !source.contains(": ')")) {
                text = lastResult = text.replace(":", "[#E5E5E5]:[]");
            }
            text = lastResult = text.replace("' ", "' []");
        }

        /** Function Definitions **/
        if (source.contains("def ")) {
            // The name after def is opened yellow (#FFC66D), and the first "(" closes it and
            // starts light grey.
            text = lastResult = text.replace("def ", "[#CC7832]def []" + "[#FFC66D]");
            text = lastResult = text.replace("(", "[]" + "[#E5E5E5](");
            text = lastResult = text.replace(",", "[#CC7832]" + "," + "[]");
            // This stops the generic argument step below from colouring the same parens and commas
            // again.
            inDefinition = true;
        }



        /** Classes **/
        if (source.contains("class ")) {
            if (source.contains(":")) {
                text = lastResult = text.replace("class ", "[#CC7832]class[] ");
            }
        }

        if (source.trim().equals("pass")) {
            text = lastResult = text.replace("pass", "[#CC7832]pass[]");
        }




        /** Arguments **/
        if (source.contains("(") && !inDefinition && !hasSimpleString) {
            text = lastResult = text.replace("(", "[#E5E5E5]" + "("+"[]");
            text = lastResult = text.replace(",", "[#CC7832]" + "," + "[]");
        }


        if (source.contains(")")) {
            if (source.contains("):")) {
                text = lastResult = text.replace("):", "[#E5E5E5]" + "):" + "[]");
            }else {
                    text = lastResult = text.replace(")", "[#E5E5E5]" + ")" + "[]");
            }
        }

        if (source.contains("+")) {
            text = lastResult = text.replace("+", "[#E5E5E5]" + "+" + "[]");
        }

        // && binds first, so a line such as x = 'a' still gets its '=' coloured even though it
        // holds a plain string.
        if (source.contains("=") && !hasSimpleString || source.contains("= '")) {
            text = lastResult = text.replace("=", "[#E5E5E5]" + "=" + "[]");
        }

        if (source.contains("*")) {
            text = lastResult = text.replace("*", "[#E5E5E5]" + "*" + "[]");
        }

        if (source.contains("/") && !source.contains("and/or") && !source.contains("Y/N")) {
            text = lastResult = text.replace("/", "[#E5E5E5]" + "/" + "[]");
        }

        // A period that ends a string, or that sits in a float literal, is not coloured.
        if (source.contains(".") && !source.contains(".'") && !hasFloatLiteral) {
            text = lastResult = text.replace(".", "[#E5E5E5]" + "." + "[]");
        }


        /** Slices **/
        if (source.contains("[:")) {
            // The number colour opens after "[:" only when a digit follows it.
            for (int n = 0; n < 10; n++) {
                if (source.contains("[:" + digits[n])) {
                    text = lastResult = text.replace("[:", "[:" + "[#6897BB]");
                }
            }
        } else if (text.contains(":]:")) {
            // Tested on the text: after a digit the number step has made it ":][]:", which the next
            // branch colours.
            text = lastResult = text.replace(":]:", "[#E5E5E5]" + ":" + "]" + ":" + "[]");
        } else if (source.contains(":]")) {
            // Each slice form is coloured light grey; a colon followed by a space is left alone as
            // a dict separator.
            text = lastResult = text.replace(":]", "[#E5E5E5]" + ":" + "]" + "[]");
        } else if (source.contains(":")){
            if (source.contains(":-")) {
                text = lastResult = text.replace(":-", "[#E5E5E5]" + ":" + "-" + "[]");
            } else if (!source.contains(": ")){ // avoid dict literals
                if (!source.contains(":'") && !source.contains(": ')")) { // avoid strings
                    text = lastResult = text.replace(":", "[#E5E5E5]:[]");
                }
            }
        }


        // Inside this quoted word only the letters are coloured grey.
        if (source.contains(" 'likes' ")) {
            text = lastResult = text.replace("'likes'", "'"
                    + "[#E5E5E5]" + "likes" + "[]" + "'");
        }

        // "^ ^" opens a #9F4627 colour and "^^" closes it, and both markers are removed.
        if (source.contains("^ ^")) {
            text = lastResult = text.replace("^ ^", "[#9F4627]");
            text = lastResult = text.replace("^^", "[]");
        }

        // This is a backslash followed by n in the source text, not a line break.
        if (source.contains("\\n")) {
            text = lastResult = text.replace("\\n", "[#CC7832]" + "\\n" + "[]");
        }



        // Runs of five underscores are coloured grey unless an earlier step already did so, and a
        // trailing ']' is kept inside the same tags.
        if (source.contains("_____") && !text.contains("E5E5E5]_____")) {
            if (source.contains("_____]")) {
                text = lastResult = text.replace("_____]", "[#E5E5E5]" + "_____" + "]" + "[]");
            } else {
                text = lastResult = text.replace("_____", "[#E5E5E5]" + "_____" + "[]");
            }
        }



        /** Comment highlighting **/
        // comments are marked up from the raw source, discarding earlier markup
        if (source.contains("'''")) {
            // Starts again from the raw line: everything from the triple quote onward is green,
            // and all earlier markup is dropped.
            text = lastResult = source.replace("'''","[#629755]" + "'''");
        } else if (source.contains("'$")) {
            text = lastResult = source.replace("'$","[#629755]");
        }




        if (source.contains("#")) {
            if (source.contains("# ")) {
                // Starts again from the raw line, so a # line keeps only the grey opening tag; it
                // also overrides the triple-quote result.
                lastResult = source.replace("# ",
                        "[#808080]" + "# ");
            } else {
                lastResult = source.replace("#",
                        "[#808080]" + "#");
            }

            text = lastResult;
        }

        // Stores the result and prints it; four flags are cleared, while hasFloatLiteral keeps its
        // value.
        highlighted = lastResult;
        System.out.println(lastResult);
        hasSimpleString = false;
        inDefinition = false;
        hasSquareBracket = false;
        hasColonSeparator = false;
    }

    /**
     * Returns the stored markup with one space appended.
     */
    public String getHighlighted() {
        return highlighted + " ";
    }
}
