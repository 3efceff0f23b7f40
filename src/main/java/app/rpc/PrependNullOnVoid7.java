package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependNullOnVoid7 implements Messages.VoidCallback {
    final ArrayList list;
    final Feature.Reply reply;

    PrependNullOnVoid7(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.VoidCallback
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.VoidCallback
    public void success() {
        // Void success still prepends null, so the reply list grows by one, e.g. [a] becomes
        // [null, a].
        this.list.add(0, null);
        this.reply.reply(this.list);
    }
}
