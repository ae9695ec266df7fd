// Lexer for ConditionalExpressionParser: token types are its constants (AND=4 up to WORD=12); a
// WORD is a part id.
lexer grammar ConditionalExpressionLexer;

@header {
package com.cyderex.model.query.domain;
}

AND : 'AND';
IFNULLFALSE : 'IFNULLFALSE';
IFNULLTRUE : 'IFNULLTRUE';
LPAREN : '(';
NOT : 'NOT';
OR : 'OR';
RPAREN : ')';
WHITESPACE : (' ' | '\t' | '\r' | '\n')+ { $channel = HIDDEN; };
WORD : ~(' ' | '\t' | '\r' | '\n' | '(' | ')')+;
