/*
 * Client application identifiers carried in each request header.
 */
package server.protocol2;

public enum App {
    MANAGER
}
