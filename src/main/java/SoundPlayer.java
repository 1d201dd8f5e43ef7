import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays one clip at a time from a table of players indexed by clip number. A currentIndex of -1
 * means no clip is current.
 */
public final class SoundPlayer implements PlayerListener
{
    // sound format and extension lists
    public static final String mimeTypes[] = { "audio/x-wav", "audio/midi", "audio/mpeg" };
    /**
     * Parallel to mimeTypes. A value in formats picks the same position in both arrays, so their
     * order must stay aligned.
     */
    public static final String fileExtensions[] = { ".wave", ".mid", ".mp3" };

    // players
    private Player players[];

    // current
    int currentIndex = -1, loopCount;
    boolean active, enabled, suppressEvents;

    // initialization member variables
    String basePath;
    int formats[];

    public SoundPlayer( String paramPath )
    {
    }


    /**
     * Only the length of paramSizes is used, and it sets how many clips exist. formats needs an
     * entry for every clip index. Always returns true.
     */
    public final boolean initialize( int paramFormats[], String paramBasePath, int paramSizes[] )
    {
        // release previous players
        if ( active )
        {
            release();
        }

        // assign variables
        formats = paramFormats;
        basePath = paramBasePath;

        // creating the players
        players = new Player[ paramSizes.length ];

        active = true;

        return true;
    }

    /**
     * Turning the sound off while the current player is STARTED closes that player. Every other
     * call goes through resume.
     */
    public final void setEnabled( boolean paramEnabled )
    {
        // set flag and resume/stop sound
        if ( ( enabled = paramEnabled ) == false && isPlaying() )
        {
            stop();
        }
        else
        {
            resume();
        }
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    /**
     * The resource name is basePath + index + extension. With basePath "/res/" and formats[2] == 2
     * that is "/res/2.mp3". If creation fails the slot stays null.
     */
    public final void preload( int paramIndex )
    {
        if ( players[ paramIndex ] == null )
        {
            try
            {
                players[ paramIndex ] = Manager.createPlayer
                                        (
                                            getClass().getResourceAsStream( basePath + paramIndex + fileExtensions[ formats[ paramIndex ] ] ),
                                            mimeTypes[ formats[ paramIndex ] ]
                                        );

                // buffer the input
                players[ paramIndex ].prefetch();
            }
            catch ( IOException e ) { e.printStackTrace(); }
            catch ( MediaException e ) { e.printStackTrace(); }
        }
    }

    /**
     * Returns true only when a new player was started, and any failure returns false. A loop count
     * of -1 while the sound is off only records the clip and creates its player, so resume can
     * start it later. stop runs before currentIndex changes because it closes the player at the
     * old index. suppressEvents is cleared after stop because stop sets it. The listener is added
     * before start so the end events of the new player are seen.
     */
    public final synchronized boolean play( int paramIndex, int paramLoopCount, boolean paramContinue )
    {
        // invalid index
        if ( paramIndex < 0 || paramIndex >= players.length )
        {
            return false;
        }

        try
        {
            // not the case of only remembering an endless clip
            if ( enabled || paramLoopCount != -1 || ( !paramContinue && currentIndex == paramIndex ) )
            {
                // start playback when enabled and the clip is new or forced
                if ( active && enabled && ( paramContinue || currentIndex != paramIndex ) )
                {
                    // setting values
                    loopCount = paramLoopCount;

                    // stop the current
                    stop();

                    // close a player left in the slot, such as one that preload prefetched
                    if ( players[ paramIndex ] != null )
                    {
                        players[ paramIndex ].close();
                    }

                    // record current
                    currentIndex = paramIndex;

                    // clear suppression
                    suppressEvents = false;

                    // instantiating the player
                    players[ paramIndex ] = Manager.createPlayer
                                            (
                                                getClass().getResourceAsStream( basePath + paramIndex + fileExtensions[ formats[ paramIndex ] ] ),
                                                mimeTypes[ formats[ paramIndex ] ]
                                            );

                    // realizing
                    players[ paramIndex ].realize();

                    // adding listener
                    players[ paramIndex ].addPlayerListener( this );

                    // setting loop
                    players[ paramIndex ].setLoopCount( paramLoopCount );

                    // start the player
                    players[ paramIndex ].start();

                    return true;
                }
                else
                {
                    return false;
                }
            }
            // remember the endless clip and load it without starting
            else
            {
                // setting values
                loopCount = paramLoopCount;

                currentIndex = paramIndex;

                if ( players[ paramIndex ] == null )
                {
                    players[ paramIndex ] = Manager.createPlayer
                                            (
                                                getClass().getResourceAsStream( basePath + currentIndex + fileExtensions[ formats[ paramIndex ] ] ),
                                                mimeTypes[ formats[ paramIndex ] ]
                                            );
                }

                return false;
            }
        }
        catch ( Throwable e )
        {
            GameMidlet.wrapText( e.toString(), Font.getDefaultFont(), 176 );
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True while the player at currentIndex is STARTED. Its slot is null when creating that player
     * failed.
     */
    private boolean isPlaying()
    {
        return currentIndex > -1 && players[ currentIndex ] != null && players[ currentIndex ].getState() == Player.STARTED;
    }

    /**
     * Only a STARTED player is closed and forgotten. Otherwise currentIndex is kept so resume can
     * restart the clip.
     */
    public final void stop()
    {
        try
        {
            if ( this.currentIndex != -1 && this.players[ this.currentIndex ].getState() == Player.STARTED )
            {
                this.players[ this.currentIndex ].close();
                this.players[ this.currentIndex ] = null;
                this.currentIndex = -1;
            }

            // Set even when nothing was closed, so listener events stop counting down loopCount
            // until play or resume clears the flag.
            suppressEvents = true;
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
        }

    }

    /**
     * Restarts the remembered clip with the loops it still has left. A loopCount of 0 means it
     * already ran out, and -1 means endless.
     */
    private void resume()
    {
        // clear suppression
        suppressEvents = false;

        // restore
        if ( currentIndex > -1 && enabled && loopCount != 0 )
        {
            play( currentIndex, loopCount, true );
        }
    }

    /**
     * A second call returns at once. Afterwards players is null, so initialize must run before
     * preload or play.
     */
    public final void release()
    {
        if ( !active )
        {
            return;
        }

        // stop active clip
        stop();

        active = false;

        // release every clip
        for ( int i = 0; i < players.length; i++ )
        {
            // playerUpdate closes a finished player without clearing its slot, so closed players
            // can still be found here.
            if ( players[ i ] != null && players[ i ].getState() != Player.CLOSED )
            {
                players[ i ].close();
            }
        }

        // release list
        players = null;

        // current clip - null
        currentIndex = -1;
    }


    /**
     * Each STOPPED or END_OF_MEDIA event outside suppression costs one loop. With loopCount 2, the
     * second event reaches 0. If that event is END_OF_MEDIA, the player closes and currentIndex
     * returns to -1. An endless count of -1 is never decremented.
     */
    public final void playerUpdate(Player paramPlayer, String paramEvent, Object paramEventData)
    {
        if ( !suppressEvents && ( paramEvent == PlayerListener.STOPPED || paramEvent == PlayerListener.END_OF_MEDIA ) )
        {
            // decrement loop count
            if ( loopCount != -1 )
            {
                loopCount--;
            }
            // normal end of media
            if ( loopCount == 0 && paramEvent == PlayerListener.END_OF_MEDIA )
            {
                // release the player
                paramPlayer.close();

                // reset index
                currentIndex = -1;
            }
        }
    }

}
