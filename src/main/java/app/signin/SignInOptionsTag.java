package app.signin;

/**
 * Marks the package-private SignInOptions constructor; it carries no value.
 */
final class SignInOptionsTag {
}
