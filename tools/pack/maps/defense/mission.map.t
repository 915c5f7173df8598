# La Defense mission: SceneRef records (name, matrix, height = start yaw)
@count
'ref 'player M(0,0,-110) 180
'ref 'mothership1 M(-0,0,-45) 0
'ref 'mothership2 M(-39,0,-22.5) 0
'ref 'mothership3 M(-39,0,22.5) 0
'ref 'mothership4 M(-0,0,45) 0
'ref 'mothership5 M(39,0,22.5) 0
'ref 'mothership6 M(39,0,-22.5) 0
'ref 'raider1 M(100,0,100) 0
'ref 'raider2 M(-100,0,100) 0
'ref 'raider3 M(0,0,130) 0
'ref 'raider4 M(100,0,-100) 0
'ref 'raider5 M(-100,0,-100) 0
'ref 'raider6 M(0,0,-130) 0
