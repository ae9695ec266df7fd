/*
 * Parses a token stream of condition names joined by AND, OR, NOT and parentheses into a tree of
 * ConditionalExpressionInfo nodes, resolving each name to a matching part element from validParts.
 * The rules call each other top-down, each reading one token of lookahead: expression →
 * orExpression → andExpression → notExpression → atom, and atom calls back into expression for
 * parentheses. AND therefore binds tighter than OR. The OR and AND rules keep their operand lists
 * on per-call scope stacks, so nested parentheses do not mix their operands with the outer chain.
 * A syntax error is reported and recovered inside the rule where it happens, and that rule returns
 * null.
 */
package com.cyderex.model.query.domain;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.cyderex.model.domain.BinaryLogicOperator;
import com.cyderex.model.problems.MalformedModelException;
import com.cyderex.model.query.domain.ConditionalExpressionInfo.ComplexNode;
import com.cyderex.model.query.domain.ConditionalExpressionInfo.Node;
import com.cyderex.model.query.domain.ConditionalExpressionInfo.ParentheticalNode;
import com.cyderex.model.query.domain.ConditionalExpressionInfo.PartNode;

import java.util.List;
import java.util.Stack;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.dom4j.Element;

class ConditionalExpressionParser extends Parser {

    /**
     * The array index equals the token type, so AND is 4 and tokenNames[4] is "AND"; entries 0 to
     * 3 are the runtime's reserved names, which is why real tokens start at 4.
     */
    public static final String[] tokenNames = new String[] {
            "<invalid>", "<EOR>", "<DOWN>", "<UP>", "AND", "IFNULLFALSE",
            "IFNULLTRUE", "LPAREN", "NOT", "OR", "RPAREN", "WHITESPACE", "WORD"
    };
    /**
     * input.LA(1) returns this at end of input, and it matches no case in any rule's lookahead, so
     * every AND or OR loop ends there.
     */
    public static final int EOF = -1;
    public static final int AND = 4;
    public static final int IFNULLFALSE = 5;
    public static final int IFNULLTRUE = 6;
    public static final int LPAREN = 7;
    public static final int NOT = 8;
    public static final int OR = 9;
    public static final int RPAREN = 10;
    /**
     * No rule below matches WHITESPACE; if one reached the parser, it would end an AND or OR
     * chain, or fail the lookahead in notExpression and atom.
     */
    public static final int WHITESPACE = 11;
    public static final int WORD = 12;

    /**
     * The grammar imports no other parser, so there are no delegates.
     */
    public Parser[] getDelegates() {
        return new Parser[] {};
    }

    public ConditionalExpressionParser(TokenStream input) {
        this(input, new RecognizerSharedState());
    }

    public ConditionalExpressionParser(TokenStream input, RecognizerSharedState state) {
        super(input, state);
    }

    @Override
    public String[] getTokenNames() {
        return tokenNames;
    }

    @Override
    public String getGrammarFileName() {
        return "ConditionalExpression.g";
    }

    /**
     * Candidate part elements that condition names are looked up in by their id attribute. Only
     * the (TokenStream, List) constructor sets this, and it must be set before any WORD is parsed,
     * because retrieveElementPart iterates it.
     */
    private List<Element> validParts;

    public ConditionalExpressionParser(TokenStream input, List<Element> validParts) {
        this(input, new RecognizerSharedState());
        this.validParts = validParts;
    }

    /**
     * Linear search in list order; if two parts share an id, the first one wins. A null name fails
     * checkNotNull with a NullPointerException. An unknown name throws MalformedModelException,
     * which is not a RecognitionException, so no rule's catch handles it and the whole parse
     * aborts.
     */
    private Element retrieveElementPart(String conditionName) {
        Preconditions.checkNotNull(conditionName);
        for (Element part : validParts) {
            if (conditionName.equals(part.valueOf("@id"))) {
                return part;
            }
        }
        throw new MalformedModelException("Conditional expression part not found");
    }

    /**
     * Collapses a one-operand chain: for "a" the single operand is returned unwrapped, while "a
     * AND b" becomes ComplexNode(AND, [a, b]). The list is never empty, because each caller adds
     * its left operand before calling this, but an operand may be null if its sub-rule recovered
     * from an error.
     */
    private Node retrieveNode(BinaryLogicOperator operator, List<Node> nodeList) {
        if (nodeList.size() > 1) {
            return new ComplexNode(operator, nodeList);
        }
        return nodeList.get(0);
    }

    /**
     * Entry point for a whole expression. It returns as soon as orExpression stops and reads no
     * further token itself; on a syntax error it returns null.
     */
    public final Node expression() throws RecognitionException {
        Node root = null;

        Node orExpression1 = null;

        try {
            {
                // Each pushFollow before a sub-rule call and each _fsp-- after it must stay
                // paired: error recovery reads the follow set on top of the runtime's stack to
                // decide which tokens to skip.
                pushFollow(FOLLOW_orExpression_in_expression42);
                orExpression1 = orExpression();
                state._fsp--;

                root = orExpression1;
            }
        } catch (RecognitionException re) {
            // The error is recorded and tokens are consumed to resynchronize; root stays null and
            // is returned.
            reportError(re);
            recover(input, re);
        } finally {
        }
        return root;
    }

    /**
     * Holds the operand list of one orExpression call.
     */
    protected static class orExpression_scope {

        List<Node> nodeList;
    }

    /**
     * This is a stack because orExpression re-enters itself through atom's parentheses. In "(a OR
     * b) OR c", the inner call pushes its own scope, so a and b never join the outer list holding
     * c.
     */
    protected Stack<orExpression_scope> orExpression_stack = new Stack<orExpression_scope>();

    public final Node orExpression() throws RecognitionException {
        orExpression_stack.push(new orExpression_scope());
        Node orNode = null;

        Node lexpr = null;

        Node rexpr = null;

        // The list is created before the try, so the finally block can always pop a fully set up
        // scope.
        orExpression_stack.peek().nodeList = Lists.newArrayList();
        try {
            {
                pushFollow(FOLLOW_andExpression_in_orExpression72);
                lexpr = andExpression();
                state._fsp--;

                // The left operand is added even when it is null after a recovered error, which
                // keeps the list non-empty for retrieveNode.
                orExpression_stack.peek().nodeList.add(lexpr);
                loop1: do {
                    // One token of lookahead decides: OR continues the chain, and any other token,
                    // including RPAREN and EOF, ends it without consuming that token.
                    int alt1 = 2;
                    int LA1_0 = input.LA(1);
                    if ((LA1_0 == OR)) {
                        alt1 = 1;
                    }
                    switch (alt1) {
                        case 1:
                            {
                                match(input, OR, FOLLOW_OR_in_orExpression83);
                                pushFollow(FOLLOW_andExpression_in_orExpression87);
                                rexpr = andExpression();
                                state._fsp--;

                                orExpression_stack.peek().nodeList.add(rexpr);
                            }
                            break;

                        default:
                            break loop1;
                    }
                } while (true);
                // For "a OR b OR c" the list holds three operands, giving one flat ComplexNode(OR,
                // [a, b, c]) rather than nested pairs.
                orNode = retrieveNode(BinaryLogicOperator.OR, orExpression_stack.peek().nodeList);
            }
        } catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {

            // Popping in finally keeps the stack balanced even when MalformedModelException
            // escapes, so an enclosing call's peek() still sees its own scope.
            orExpression_stack.pop();
        }
        return orNode;
    }

    protected static class andExpression_scope {

        List<Node> nodeList;
    }

    protected Stack<andExpression_scope> andExpression_stack = new Stack<andExpression_scope>();

    /**
     * Same loop shape as orExpression, but its operands come from notExpression. In "a OR b AND
     * c", orExpression gets a and ComplexNode(AND, [b, c]) as its two operands.
     */
    public final Node andExpression() throws RecognitionException {
        andExpression_stack.push(new andExpression_scope());
        Node andNode = null;

        // Every operand of an AND chain is a ParentheticalNode, even one without NOT, while OR
        // operands are whatever andExpression returns.
        ParentheticalNode lexpr = null;

        ParentheticalNode rexpr = null;

        // A fresh list is made for each call, pushed like orExpression's, so "(a AND b) AND c"
        // keeps a and b in the inner call's list.
        andExpression_stack.peek().nodeList = Lists.newArrayList();
        try {
            {
                pushFollow(FOLLOW_notExpression_in_andExpression126);
                lexpr = notExpression();
                state._fsp--;

                andExpression_stack.peek().nodeList.add(lexpr);
                loop2: do {
                    int alt2 = 2;
                    int LA2_0 = input.LA(1);
                    if ((LA2_0 == AND)) {
                        alt2 = 1;
                    }
                    switch (alt2) {
                        case 1:
                            {
                                match(input, AND, FOLLOW_AND_in_andExpression137);
                                pushFollow(FOLLOW_notExpression_in_andExpression141);
                                rexpr = notExpression();
                                state._fsp--;

                                andExpression_stack.peek().nodeList.add(rexpr);
                            }
                            break;

                        default:
                            break loop2;
                    }
                } while (true);
                // A lone operand comes back as its ParentheticalNode itself; two or more become a
                // ComplexNode with AND.
                andNode = retrieveNode(BinaryLogicOperator.AND, andExpression_stack.peek().nodeList);
            }
        } catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {

            andExpression_stack.pop();
        }
        return andNode;
    }

    /**
     * Wraps every operand in a ParentheticalNode whose flag is true only when a leading NOT was
     * consumed; NOT applies to a single atom, never to a chain.
     */
    public final ParentheticalNode notExpression() throws RecognitionException {
        ParentheticalNode parentheticalNode = null;

        Node atom2 = null;
        Node atom3 = null;

        try {
            {
                int alt3 = 2;
                int LA3_0 = input.LA(1);
                // The accepted token types are 5, 6, 7 and 12 (IFNULLFALSE, the
                // IFNULLTRUE-to-LPAREN range, and WORD), exactly the tokens atom can start with.
                // Any other token throws NoViableAltException, which the catch below handles by
                // returning null.
                if ((LA3_0 == NOT)) {
                    alt3 = 1;
                } else if ((LA3_0 == IFNULLFALSE || LA3_0 >= IFNULLTRUE && LA3_0 <= LPAREN || LA3_0 == WORD)) {
                    alt3 = 2;
                } else {
                    NoViableAltException nvae = new NoViableAltException("", 3, 0, input);
                    throw nvae;
                }
                switch (alt3) {
                    case 1:
                        {
                            match(input, NOT, FOLLOW_NOT_in_notExpression168);
                            pushFollow(FOLLOW_atom_in_notExpression170);
                            atom2 = atom();
                            state._fsp--;

                            // "NOT a" gives ParentheticalNode(true, PartNode(a, null)). In "NOT
                            // NOT a", the second NOT is not an atom start, so atom reports an
                            // error and returns null.
                            parentheticalNode = new ParentheticalNode(true, atom2);
                        }
                        break;
                    case 2:
                        {
                            pushFollow(FOLLOW_atom_in_notExpression177);
                            atom3 = atom();
                            state._fsp--;

                            parentheticalNode = new ParentheticalNode(false, atom3);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return parentheticalNode;
    }

    /**
     * Picks one of four forms from the next token, then either delegates to a sub-rule or matches
     * the tokens itself; any other token throws NoViableAltException, which is caught below and
     * gives null.
     */
    public final Node atom() throws RecognitionException {
        Node node = null;

        Token WORD6 = null;
        PartNode ifWordNullReturnTrue4 = null;

        PartNode ifWordNullReturnFalse5 = null;

        Node expression7 = null;

        try {
            int alt4 = 4;
            switch (input.LA(1)) {
                case IFNULLTRUE: {
                    alt4 = 1;
                }
                break;
                case IFNULLFALSE: {
                    alt4 = 2;
                }
                break;
                case WORD: {
                    alt4 = 3;
                }
                break;
                case LPAREN: {
                    alt4 = 4;
                }
                break;
                default:
                    NoViableAltException nvae = new NoViableAltException("", 4, 0, input);

                    throw nvae;
            }
            switch (alt4) {
                case 1:
                    {
                        pushFollow(FOLLOW_ifWordNullReturnTrue_in_atom194);
                        ifWordNullReturnTrue4 = ifWordNullReturnTrue();
                        state._fsp--;

                        node = ifWordNullReturnTrue4;
                    }
                    break;
                case 2:
                    {
                        pushFollow(FOLLOW_ifWordNullReturnFalse_in_atom201);
                        ifWordNullReturnFalse5 = ifWordNullReturnFalse();
                        state._fsp--;

                        node = ifWordNullReturnFalse5;
                    }
                    break;
                case 3:
                    {
                        WORD6 = (Token) match(input, WORD, FOLLOW_WORD_in_atom208);

                        // A bare name gets a null second argument, unlike the true and false given
                        // by the IFNULLTRUE and IFNULLFALSE forms.
                        node = new PartNode(retrieveElementPart((WORD6 != null ? WORD6.getText() : null)), null);
                    }
                    break;
                case 4:
                    {
                        // A parenthesized group returns the inner expression's tree directly, with
                        // no node of its own. Grouping shows only in the tree's shape, and
                        // notExpression then wraps the result in a ParentheticalNode.
                        match(input, LPAREN, FOLLOW_LPAREN_in_atom215);
                        pushFollow(FOLLOW_expression_in_atom217);
                        expression7 = expression();
                        state._fsp--;

                        // The closing parenthesis is matched only after the recursive call has
                        // stopped at a token that is neither AND nor OR.
                        match(input, RPAREN, FOLLOW_RPAREN_in_atom219);
                        node = expression7;
                    }
                    break;
                default:
                    break;
            }
        } catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return node;
    }

    /**
     * Accepts exactly four tokens, IFNULLTRUE LPAREN WORD RPAREN, so only a single name may appear
     * inside, not a nested expression.
     */
    public final PartNode ifWordNullReturnTrue() throws RecognitionException {
        PartNode partNode = null;

        Token WORD8 = null;

        try {
            match(input, IFNULLTRUE, FOLLOW_IFNULLTRUE_in_ifWordNullReturnTrue236);
            match(input, LPAREN, FOLLOW_LPAREN_in_ifWordNullReturnTrue238);
            WORD8 = (Token) match(input, WORD, FOLLOW_WORD_in_ifWordNullReturnTrue240);
            match(input, RPAREN, FOLLOW_RPAREN_in_ifWordNullReturnTrue242);
            // The true argument is what sets this form apart from a bare name (null) and from
            // IFNULLFALSE (false).
            partNode = new PartNode(retrieveElementPart((WORD8 != null ? WORD8.getText() : null)), true);
        } catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return partNode;
    }

    /**
     * Mirror of ifWordNullReturnTrue with IFNULLFALSE; a mismatch at any of the four tokens is
     * handled by the catch below, and the result is null.
     */
    public final PartNode ifWordNullReturnFalse() throws RecognitionException {
        PartNode partNode = null;

        Token WORD9 = null;

        try {
            match(input, IFNULLFALSE, FOLLOW_IFNULLFALSE_in_ifWordNullReturnFalse259);
            match(input, LPAREN, FOLLOW_LPAREN_in_ifWordNullReturnFalse261);
            WORD9 = (Token) match(input, WORD, FOLLOW_WORD_in_ifWordNullReturnFalse263);
            match(input, RPAREN, FOLLOW_RPAREN_in_ifWordNullReturnFalse265);
            // Same lookup as the other name forms, so an unknown name aborts the parse here too.
            partNode = new PartNode(retrieveElementPart((WORD9 != null ? WORD9.getText() : null)), false);
        } catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return partNode;
    }

    /**
     * Follow sets used for error recovery; each bit position is a token type, so 0x202 is EOR (bit
     * 1) plus OR (bit 9).
     */
    public static final BitSet FOLLOW_orExpression_in_expression42 = new BitSet(new long[] {
            0x0000000000000002L
    });
    public static final BitSet FOLLOW_andExpression_in_orExpression72 = new BitSet(new long[] {
            0x0000000000000202L
    });
    public static final BitSet FOLLOW_OR_in_orExpression83 = new BitSet(new long[] {
            0x00000000000011e0L
    });
    public static final BitSet FOLLOW_andExpression_in_orExpression87 = new BitSet(new long[] {
            0x0000000000000202L
    });
    public static final BitSet FOLLOW_notExpression_in_andExpression126 = new BitSet(new long[] {
            0x0000000000000012L
    });
    public static final BitSet FOLLOW_AND_in_andExpression137 = new BitSet(new long[] {
            0x00000000000011e0L
    });
    public static final BitSet FOLLOW_notExpression_in_andExpression141 = new BitSet(new long[] {
            0x0000000000000012L
    });
    public static final BitSet FOLLOW_NOT_in_notExpression168 = new BitSet(new long[] {
            0x00000000000010e0L
    });
    public static final BitSet FOLLOW_atom_in_notExpression170 = new BitSet(new long[] {
            0x0000000000000002L
    });
    public static final BitSet FOLLOW_atom_in_notExpression177 = new BitSet(new long[] {
            0x0000000000000002L
    });
    public static final BitSet FOLLOW_ifWordNullReturnTrue_in_atom194 = new BitSet(new long[] {
            0x0000000000000002L
    });
    public static final BitSet FOLLOW_ifWordNullReturnFalse_in_atom201 = new BitSet(new long[] {
            0x0000000000000002L
    });
    public static final BitSet FOLLOW_WORD_in_atom208 = new BitSet(new long[] {
            0x0000000000000002L
    });
    public static final BitSet FOLLOW_LPAREN_in_atom215 = new BitSet(new long[] {
            0x00000000000011e0L
    });
    /**
     * After a nested expression, only RPAREN (bit 10) is expected, matching the match call that
     * follows in atom.
     */
    public static final BitSet FOLLOW_expression_in_atom217 = new BitSet(new long[] {
            0x0000000000000400L
    });
    public static final BitSet FOLLOW_RPAREN_in_atom219 = new BitSet(new long[] {
            0x0000000000000002L
    });
    /**
     * After IFNULLTRUE, only LPAREN (bit 7) may follow, matching the fixed token sequence in
     * ifWordNullReturnTrue.
     */
    public static final BitSet FOLLOW_IFNULLTRUE_in_ifWordNullReturnTrue236 = new BitSet(new long[] {
            0x0000000000000080L
    });
    public static final BitSet FOLLOW_LPAREN_in_ifWordNullReturnTrue238 = new BitSet(new long[] {
            0x0000000000001000L
    });
    public static final BitSet FOLLOW_WORD_in_ifWordNullReturnTrue240 = new BitSet(new long[] {
            0x0000000000000400L
    });
    public static final BitSet FOLLOW_RPAREN_in_ifWordNullReturnTrue242 = new BitSet(new long[] {
            0x0000000000000002L
    });
    public static final BitSet FOLLOW_IFNULLFALSE_in_ifWordNullReturnFalse259 = new BitSet(new long[] {
            0x0000000000000080L
    });
    public static final BitSet FOLLOW_LPAREN_in_ifWordNullReturnFalse261 = new BitSet(new long[] {
            0x0000000000001000L
    });
    public static final BitSet FOLLOW_WORD_in_ifWordNullReturnFalse263 = new BitSet(new long[] {
            0x0000000000000400L
    });
    public static final BitSet FOLLOW_RPAREN_in_ifWordNullReturnFalse265 = new BitSet(new long[] {
            0x0000000000000002L
    });

}
