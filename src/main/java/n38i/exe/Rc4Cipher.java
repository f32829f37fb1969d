package n38i.exe;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps a JCE ARCFOUR stream cipher keyed with the string's bytes; each encrypt call continues one
 * keystream, so calls must follow the data's order.
 */
public class Rc4Cipher
{
  private Cipher cipher = null;

  public Rc4Cipher(String clave)
  {
    try
    {
      this.cipher = Cipher.getInstance("ARCFOUR");
      this.cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(clave.getBytes(), "ARCFOUR"));
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public void encrypt(byte[] in, int inOff, byte[] out, int outOff, int len)
  {
    try
    {
      // RC4 only XORs keystream, so a fresh instance with the same key decrypts.
      this.cipher.update(in, inOff, len, out, outOff);
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
