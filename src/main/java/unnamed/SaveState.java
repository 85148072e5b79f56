package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SaveState extends PersistentState {

	public boolean soundOn;

	public boolean musicOn;

	public boolean vibrateOn;

	public int coins;

	public int gems;
	
	public int level;
	
	public boolean hintsOn;

	@Override
	public void initState() {
		this.soundOn = true;
		this.slots = new int[3];
		this.level = 0;
		this.musicOn = true;
		this.vibrateOn = true;
		this.coins = 0;
		this.gems = 0;
		this.hintsOn = true;
	}
	
	public int[] slots;

	@Override
	public void readState(DataInputStream dis) throws IOException {
		this.soundOn = dis.readBoolean();
		this.level = dis.readInt();
		this.coins = dis.readInt();
		this.gems = dis.readInt();
		this.musicOn = dis.readBoolean();
		this.vibrateOn = dis.readBoolean();
		for (int i = 0; i < 3; i++) {
			this.slots[i] = dis.readInt();
		}
		this.hintsOn = dis.readBoolean();
	}

	@Override
	public void writeState(DataOutputStream dos) throws IOException {
		dos.writeBoolean(this.soundOn);
		dos.writeInt(this.level);
		dos.writeInt(this.coins);
		dos.writeInt(this.gems);
		dos.writeBoolean(this.musicOn);
		dos.writeBoolean(this.vibrateOn);
		for (int i = 0; i < 3; i++) {
			dos.writeInt(this.slots[i]);
		}
		dos.writeBoolean(this.hintsOn);
	}
}
