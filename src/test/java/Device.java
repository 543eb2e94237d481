import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Image;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// A headless MicroEmulator device for the tests, set up as org.microemu.app.Headless does, with a memory record store.
class Device
{
	private static boolean ready;

	static synchronized void setUp()
	{
		if (ready)
			return;
		ready = true;
		EmulatorContext context = new EmulatorContext()
		{
			DisplayComponent component = new NoUiDisplayComponent();
			InputMethod input = new J2SEInputMethod();
			DeviceDisplay display = new J2SEDeviceDisplay(this);
			FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent()
			{
				return component;
			}

			public InputMethod getDeviceInputMethod()
			{
				return input;
			}

			public DeviceDisplay getDeviceDisplay()
			{
				return display;
			}

			public FontManager getDeviceFontManager()
			{
				return fonts;
			}

			public InputStream getResourceAsStream(String name)
			{
				return Device.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url)
			{
				return false;
			}
		};
		List params = new ArrayList();
		params.add("--rms");
		params.add("memory");
		new Common(context).initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
	}
}
