/*
 * Unchecked exception that adds no fields, constructors or message of its own.
 */
package me.altedor.tools;

public class InvalidDateException extends RuntimeException{

}
