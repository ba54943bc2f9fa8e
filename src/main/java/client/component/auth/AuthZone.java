/*
 * Two login zones; AuthPanel shows them and toggles between them.
 */
package client.component.auth;

public enum AuthZone {
    REAL,
    TEST
}
