/*
 * Stand-in for the porting layer's display type (multime); the program only names the type.
 */
package multime;

public class FakeDisplay {
}
