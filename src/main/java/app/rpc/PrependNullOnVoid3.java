package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependNullOnVoid3 implements Messages.VoidCallback {
    final ArrayList list;
    final Feature.Reply reply;

    PrependNullOnVoid3(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.VoidCallback
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.VoidCallback
    public void success() {
        // Null is inserted first so the reply's element 0 exists on success: [x] becomes [null,
        // x].
        this.list.add(0, null);
        this.reply.reply(this.list);
    }
}
