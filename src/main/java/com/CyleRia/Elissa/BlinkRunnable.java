package com.CyleRia.Elissa;

final class BlinkRunnable implements Runnable {
	final Audio136692 this$0;

	BlinkRunnable(Audio136692 audio) {
		this.this$0 = audio;
	}

	@Override
	public final void run() {
		if (this.this$0.currentTimeView != null) {
			// Switches between VISIBLE (0) and INVISIBLE (4), so the view keeps its layout space
			// while hidden.
			if (this.this$0.blinkState) {
				this.this$0.currentTimeView.setVisibility(0);
			} else {
				this.this$0.currentTimeView.setVisibility(4);
			}
			this.this$0.blinkState = !this.this$0.blinkState;
		}
	}
}
