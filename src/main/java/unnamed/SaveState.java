/*
 * Settings and three best scores kept between sessions. initState sets the defaults, and readState
 * and writeState move the fields through a raw data stream with no tags. Both methods must list
 * the fields in the same order and types, or saved data is read into the wrong fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SaveState extends PersistentState {

	public boolean showLanguagePanel;

	public boolean soundOn;

	public boolean musicOn;

	public int layout;

	public int highestLayout;
	
	public int language;
	
	public boolean standardSuits;

	@Override
	public void initState() {
		this.showLanguagePanel = true;
		// readState fills this array in place, so it must already exist, as initState creates it,
		// before readState runs.
		this.bestScores = new int[3];
		this.language = 0;
		this.soundOn = true;
		this.musicOn = true;
		this.layout = 0;
		this.highestLayout = 0;
		this.standardSuits = true;
	}
	
	public int[] bestScores;

	@Override
	public void readState(DataInputStream dis) throws IOException {
		this.showLanguagePanel = dis.readBoolean();
		this.language = dis.readInt();
		this.layout = dis.readInt();
		this.highestLayout = dis.readInt();
		this.soundOn = dis.readBoolean();
		this.musicOn = dis.readBoolean();
		for (int i = 0; i < 3; i++) {
			this.bestScores[i] = dis.readInt();
		}
		this.standardSuits = dis.readBoolean();
	}

	@Override
	public void writeState(DataOutputStream dos) throws IOException {
		dos.writeBoolean(this.showLanguagePanel);
		dos.writeInt(this.language);
		dos.writeInt(this.layout);
		dos.writeInt(this.highestLayout);
		dos.writeBoolean(this.soundOn);
		dos.writeBoolean(this.musicOn);
		for (int i = 0; i < 3; i++) {
			dos.writeInt(this.bestScores[i]);
		}
		dos.writeBoolean(this.standardSuits);
	}
}
