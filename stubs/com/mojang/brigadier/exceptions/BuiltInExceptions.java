// Stand-in for Brigadier's BuiltInExceptions, with the English texts Minecraft shows for them.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

public class BuiltInExceptions {
    private static SimpleCommandExceptionType simple(String text) { return new SimpleCommandExceptionType(new LiteralMessage(text)); }

    private static final Dynamic2CommandExceptionType INTEGER_TOO_LOW = new Dynamic2CommandExceptionType(
        (found, min) -> new LiteralMessage("Integer must not be less than " + min + ", found " + found));
    private static final DynamicCommandExceptionType LITERAL_INCORRECT = new DynamicCommandExceptionType(
        expected -> new LiteralMessage("Expected literal " + expected));
    private static final DynamicCommandExceptionType READER_INVALID_INT = new DynamicCommandExceptionType(
        v -> new LiteralMessage("Invalid integer '" + v + "'"));
    private static final SimpleCommandExceptionType READER_EXPECTED_INT = simple("Expected integer");
    /**
     * Brigadier's own text for this error is "Unknown command"; the other messages here use its
     * wording.
     */
    private static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_COMMAND = simple("Unknown or incomplete command, see below for error");
    private static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_ARGUMENT = simple("Incorrect argument for command");
    private static final SimpleCommandExceptionType DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR = simple("Expected whitespace to end one argument, but found trailing data");
    private static final DynamicCommandExceptionType DISPATCHER_PARSE_EXCEPTION = new DynamicCommandExceptionType(
        m -> new LiteralMessage("Could not parse command: " + m));

    public Dynamic2CommandExceptionType integerTooLow() { return INTEGER_TOO_LOW; }
    public DynamicCommandExceptionType literalIncorrect() { return LITERAL_INCORRECT; }
    public DynamicCommandExceptionType readerInvalidInt() { return READER_INVALID_INT; }
    public SimpleCommandExceptionType readerExpectedInt() { return READER_EXPECTED_INT; }
    public SimpleCommandExceptionType dispatcherUnknownCommand() { return DISPATCHER_UNKNOWN_COMMAND; }
    public SimpleCommandExceptionType dispatcherUnknownArgument() { return DISPATCHER_UNKNOWN_ARGUMENT; }
    public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR; }
    public DynamicCommandExceptionType dispatcherParseException() { return DISPATCHER_PARSE_EXCEPTION; }
}
