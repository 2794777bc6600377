/*
 * Launches the main activity under Robolectric and walks its view tree from the decor view,
 * printing each visible TextView's text and each visible ImageButton's content description.
 */
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nathnetwork.orplayer.ORPlayerMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program under Robolectric and prints what its screen shows:
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start()
    {
        ORPlayerMainActivity activity = Robolectric.setupActivity(ORPlayerMainActivity.class);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view)
    {
        // A view that is not shown ends the walk for its whole subtree.
        if(!view.isShown())
        {
            return;
        }
        // Checked before ViewGroup, so text views are printed but not descended into; buttons,
        // being TextViews, print their label.
        if(view instanceof TextView)
        {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        else if(view instanceof ImageButton)
        {
            System.out.println("ImageButton: " + view.getContentDescription());
        }
        else if(view instanceof ViewGroup)
        {
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
