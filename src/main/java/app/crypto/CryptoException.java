/*
 * Unchecked exception that the string encryptor throws for tampered or undecryptable input.
 */
package app.crypto;

public class CryptoException extends RuntimeException {
    public CryptoException(String detailMessage) {
        super(detailMessage);
    }

    public CryptoException(Throwable throwable) {
        super(throwable);
    }
}
