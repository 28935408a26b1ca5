/**
 * Sound and vibration hooks whose bodies are all empty, so calls do nothing.
 */
public class CDevice extends globals
{
    public void Vibrate()
    {
    }

    public void PlayTone( int Frequency, int Duration )
    {
    }

    public void PlayWin()
    {
    }

    public void PlayLose()
    {
    }
}
